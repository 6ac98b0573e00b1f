/*
 * A Scroller that multiplies the duration of every startScroll call by an adjustable factor, which
 * slows or speeds scroll animations while keeping the given interpolator.
 */
package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaledScroller extends Scroller {
    private double scaleFactor = 1.0;

    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double factor) {
        scaleFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, a factor of 2.5 turns 250 ms into 625 ms; the int cast truncates any
        // fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
