package com.pelnonix.schoolinfocore.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Click feedback for views.
 */
public class AnimationHelper {

    private static final long CLICK_DURATION_MS = 150;

    /**
     * Shrinks the view slightly and back (150 ms in all), then runs the action on the main thread.
     */
    public static void animateClick(final View view, Runnable afterAnimation) {
        view.animate().cancel();
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(CLICK_DURATION_MS / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(CLICK_DURATION_MS / 2);
            }
        });
        if (afterAnimation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(afterAnimation, CLICK_DURATION_MS);
        }
    }
}
