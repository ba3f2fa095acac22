/*
 * Each call makes a new Handler on the main looper. Posted work runs after the current main-thread
 * message, even when the caller is already on the main thread.
 */
package com.dorvivia.game.rxlite.scheduler;

import android.os.Handler;
import android.os.Looper;

public final class AndroidSchedulers {

    /** Posts the work to the main looper. */
    public static Scheduler mainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
