/*
 * Writes debug-level logs; String.valueOf turns a null message into the text "null".
 */
package com.garnorio.ccpay.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
