/*
 * Stand-in for the Android support library's ActivityCompat (outside code that can't be had here):
 * only the members this project calls, delegating to the platform calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    /**
     * Always calls the platform method from API 23; the support library's version also handles
     * older releases.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
