package com.dorvivia.game.compat;

import android.os.Handler;
import android.os.Looper;

import com.dorvivia.game.function.Action;

/**
 * Runs work on the main thread: at once when already there, otherwise posted.
 */
public final class UiThreadCompat {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runNow(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    public static void runDelay(Runnable runnable, long delay) {
        sHandler.postDelayed(runnable, delay);
    }

    public static void runDelay(final Action action, long delay) {
        runDelay(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }, delay);
    }
}
