/*
 * Offers one shared instance whose toast helper always posts its work to the main looper.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Small UI helpers. */
public class Utils {
    private static final Utils INSTANCE = new Utils();

    public static Utils getInstance() {
        return INSTANCE;
    }

    /** Shows a short toast, on the main thread whichever thread calls. */
    public void toast(final Context context, final String msg) {
        // A new main-looper Handler is made on each call; even when called on the main thread, the
        // toast is queued and appears after the current work ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
