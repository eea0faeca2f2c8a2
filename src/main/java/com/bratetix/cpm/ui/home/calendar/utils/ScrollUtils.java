/*
 * Uses reflection to swap a ViewPager's private scroller for a MyScroller built with an ease-out
 * curve and a given duration, so page changes scroll at that speed. If the field cannot be found
 * or set, the stack trace is printed and the pager keeps its own scroller.
 */
package com.bratetix.cpm.ui.home.calendar.utils;

import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * ViewPager滚动速度设置
 */
public class ScrollUtils {

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // With f = input - 1, f^5 + 1 maps 0 to 0 and 1 to 1, and maps 0.5 to 0.96875, so most
            // of the motion happens early.
            float f = input - 1.0F;
            return f * f * f * f * f + 1.0F;
        }
    };

    public static void setViewPagerScrollSpeed(ViewPager viewPager, int duration) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            MyScroller scroller = new MyScroller(viewPager.getContext(), sInterpolator);
            mScroller.set(viewPager, scroller);
            scroller.setDuration(duration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
