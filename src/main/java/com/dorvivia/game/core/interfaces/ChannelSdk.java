package com.dorvivia.game.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.function.Consumer;

/**
 * Game calls answer through succ or error; activity callbacks are handed on as they come.
 */
public interface ChannelSdk {
    void execute(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void exit(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void init(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void login(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void logout(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void pay(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void role(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> error);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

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
