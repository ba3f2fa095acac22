/*
 * Receives the game activity's lifecycle events, which SdkManager forwards only when the platform
 * returns a non-null lifecycle.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/** The game activity's lifecycle, handed to a platform SDK. */
public interface IPlatformSdkLifecycle {
    void onCreate(Activity activity, Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
