/*
 * Stand-in for the jiuwan plug-in host (outside code that can't be had here): only what
 * com.jw.sdk.jiuqu uses.
 */
package com.jiuwan.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;

public class StatusUtils {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
