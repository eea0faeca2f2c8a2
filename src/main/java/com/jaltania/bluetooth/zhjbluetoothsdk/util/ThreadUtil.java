package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs SDK work on the main thread, where the command queue and all listener calls live.
 */
public class ThreadUtil {
    private static Handler main;

    /**
     * The handler is made again if the main looper was replaced (as a test host may do).
     */
    private static synchronized Handler main() {
        if (main == null || main.getLooper() != Looper.getMainLooper()) {
            main = new Handler(Looper.getMainLooper());
        }
        return main;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            main().post(runnable);
        }
    }

    /**
     * Always posts, so the caller's current work finishes first.
     */
    public static void post(Runnable runnable) {
        main().post(runnable);
    }

    public static void delayTask(Runnable runnable, long delayMillis) {
        main().postDelayed(runnable, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        main().removeCallbacks(runnable);
    }
}
