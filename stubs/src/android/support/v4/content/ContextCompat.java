/*
 * Stand-in for the Android support library's ContextCompat (outside code that can't be had here):
 * only the member this project calls, delegating to the platform call.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /**
     * Needs API 23 here, while the support library's version also works on older releases.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
