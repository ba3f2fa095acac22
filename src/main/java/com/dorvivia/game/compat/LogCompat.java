/*
 * Always writes error logs, and writes method traces only when Constants.DEBUG is on; all entries
 * use Constants.TAG.
 */
package com.dorvivia.game.compat;

import android.util.Log;

import com.dorvivia.game.Constants;

/**
 * Debug log under Constants.TAG; printMethod names the calling method, printMethods the calling
 * chain.
 */
public final class LogCompat {

    public static void printMethod() {
        if (Constants.DEBUG) {
            // Index 1 is the caller, since index 0 is printMethod itself.
            Log.d(Constants.TAG, name(new Throwable().getStackTrace()[1]));
        }
    }

    public static void printMethods() {
        if (Constants.DEBUG) {
            StringBuilder chain = new StringBuilder();
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                chain.append("\n  at ").append(name(element));
            }
            // substring(1) drops the leading line break. The chain's first entry is printMethods
            // itself.
            Log.d(Constants.TAG, chain.substring(1));
        }
    }

    public static void e(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.e(Constants.TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(Constants.TAG, String.valueOf(message), throwable);
    }

    private static String name(StackTraceElement element) {
        return element.getClassName() + "." + element.getMethodName();
    }
}
