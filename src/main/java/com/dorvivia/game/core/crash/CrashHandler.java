package com.dorvivia.game.core.crash;

import android.content.Context;
import android.util.Log;

import com.dorvivia.game.Constants;

/**
 * Logs an uncaught exception, then hands it to the default handler that was set before (or
 * prints it when there was none).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    private final String mPackage;

    public CrashHandler(Context context) {
        mPackage = context.getPackageName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(Constants.TAG, "crash in " + mPackage + " on " + thread.getName(), throwable);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }
}
