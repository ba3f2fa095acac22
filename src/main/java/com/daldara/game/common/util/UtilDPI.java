/*
 * Converts dp to whole pixels with the display density.
 */
package com.daldara.game.common.util;

import android.content.Context;

/** dp to pixels. */
public class UtilDPI {
    public static int getInt(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives (int) 28.0 =
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
