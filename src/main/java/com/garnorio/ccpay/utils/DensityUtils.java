/*
 * Converts dp to pixels with the screen density, adding 0.5 before truncating to round, e.g. 3 dp
 * at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.garnorio.ccpay.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {
    /** dp to pixels on this screen, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
