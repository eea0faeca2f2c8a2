/*
 * Puts one fixed duration on every scroll started through either startScroll overload. A duration
 * passed by the caller is ignored, and mDuration is used instead: 250 ms unless setDuration
 * changes it.
 */
package com.bratetix.cpm.ui.home.calendar.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last mDuration milliseconds (ScrollUtils puts it into a ViewPager).
 */
public class MyScroller extends Scroller {

    private int mDuration = 250;

    public MyScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect from the next startScroll; a scroll already running keeps the duration it
     * started with.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
