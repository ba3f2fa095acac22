package com.dorvivia.game.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dorvivia.game.bus.SDKEventReceiver;
import com.dorvivia.game.core.param.SDKParam;

/**
 * The game's calls; results come back as events to the registered receivers.
 */
public interface GameSdk {
    void execute(Activity activity, SDKParam param);

    void exit(Activity activity, SDKParam param);

    void init(Activity activity, SDKParam param);

    void login(Activity activity, SDKParam param);

    void logout(Activity activity, SDKParam param);

    void pay(Activity activity, SDKParam param);

    void role(Activity activity, SDKParam param);

    void registerSDKEventReceiver(SDKEventReceiver receiver);

    void unregisterSDKEventReceiver(SDKEventReceiver receiver);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration config);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
