/*
 * Fades views in or out with nineoldandroids property animations over the platform's medium
 * animation time. fadeGone and fadeInvisible differ only in the state a fade-out leaves behind:
 * GONE frees the layout space, while INVISIBLE keeps it. Each call first cancels any animation
 * already running on the view. It then returns early if the view is already in the requested
 * state, so repeated calls do not restart a fade.
 */
package com.bratetix.cpm.base;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AnimationUtils {

    public static void fadeGone(Context context, final View view, boolean isVisible) {
        if (context == null || view == null )
            return;
        // Stops any earlier fade on this view so that two animations never drive its alpha at
        // once.
        ViewPropertyAnimator.animate(view).cancel();
        // config_mediumAnimTime is a platform integer resource, in milliseconds.
        int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        if (isVisible) {
            if (view.getVisibility() == View.VISIBLE) return;
            // Alpha is set to 0 before the view becomes VISIBLE so it does not flash at full
            // opacity before the fade begins.
            ViewHelper.setAlpha(view, 0.0f);
            view.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(view)
                    .alpha(1.0f)
                    .setDuration(duration)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            ViewHelper.setAlpha(view, 1.0f);
                            view.setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            // Only a VISIBLE view is faded out; a view that is GONE or INVISIBLE returns at once.
            if (view.getVisibility() != View.VISIBLE) return;
            ViewPropertyAnimator.animate(view)
                    .alpha(0.0f)
                    .setDuration(duration)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            // Alpha is restored to 1 after hiding, so a later plain
                            // setVisibility(VISIBLE) shows the view fully opaque.
                            ViewHelper.setAlpha(view, 1.0f);
                            view.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }

    /**
     * Follows the same steps as fadeGone, except that a fade-out ends in INVISIBLE, so the view
     * keeps its space in the layout.
     */
    public static void fadeInvisible(Context context, final View view, final boolean isVisible) {
        if (context == null || view == null )
            return;
        ViewPropertyAnimator.animate(view).cancel();
        int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        if (isVisible) {
            if (view.getVisibility() == View.VISIBLE) return;
            ViewHelper.setAlpha(view, 0.0f);
            view.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(view)
                    .alpha(1.0f)
                    .setDuration(duration)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            ViewHelper.setAlpha(view, 1.0f);
                            view.setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            // A view that is already GONE counts as not visible, so it stays GONE rather than
            // becoming INVISIBLE.
            if (view.getVisibility() != View.VISIBLE) return;
            ViewPropertyAnimator.animate(view)
                    .alpha(0.0f)
                    .setDuration(duration)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            ViewHelper.setAlpha(view, 1.0f);
                            view.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }
}
