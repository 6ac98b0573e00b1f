package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns its pages by itself: one page every interval, each turn slowed down by the
 * duration factor, wrapping from the last page to the first when it cycles.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * In milliseconds, the unit postDelayed takes.
     */
    private long interval = 1500;
    private boolean cycle;
    private double durationFactor = 1.0;
    private final DurationScaledScroller scroller;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Past the last page the loop stops unless cycle is set. With cycle, next % count
            // wraps to the first page (with 5 pages, 5 % 5 = 0). With no adapter the loop stops
            // too, until startAutoScroll runs again.
            int next = getCurrentItem() + 1;
            if (getAdapter() == null || (next >= getAdapter().getCount() && !cycle))
                return;
            // Only the automatic turn is slowed; a swipe settles at its own speed.
            scroller.setScaleFactor(durationFactor);
            setCurrentItem(next % getAdapter().getCount(), true);
            scroller.setScaleFactor(1.0);
            // The page rests for the interval once the slowed turn has ended.
            postDelayed(this, interval + scroller.getDuration());
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new DurationScaledScroller(context, new DecelerateInterpolator());
        try {
            // Puts the scaled scroller into ViewPager's private field. If that fails, the failure
            // is only logged and turns keep the stock speed.
            Field pagerScroller = ViewPager.class.getDeclaredField("mScroller");
            pagerScroller.setAccessible(true);
            pagerScroller.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            CrashlyticsLogger.logException(e);
        }
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** How many times slower than a swipe an automatic turn is. */
    public void setAutoScrollDurationFactor(double factor) {
        durationFactor = factor;
    }

    /** Turns the first page after delayTimeInMills, and the next ones every interval. */
    public void startAutoScroll(int delayTimeInMills) {
        // Drops a pending turn first, so calling this twice never runs two loops at once.
        removeCallbacks(turnPage);
        postDelayed(turnPage, delayTimeInMills);
    }
}
