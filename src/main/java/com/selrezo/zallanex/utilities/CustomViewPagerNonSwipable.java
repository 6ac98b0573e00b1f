package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so that only the code moves it between pages.
 */
public class CustomViewPagerNonSwipable extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPagerNonSwipable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * When disabled, touches go to the children and the pager never starts a drag. setCurrentItem
     * still moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting is blocked too, or the pager could still take a drag away from a child.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
