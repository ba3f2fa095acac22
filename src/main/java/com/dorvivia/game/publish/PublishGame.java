/*
 * Puts a publish splash step in front of the channel SDK. The channel SDK object is wrapped in a
 * ChannelSdk proxy when PublishGame is constructed. init starts the splash through Rctivity and
 * waits for its result, and the outcome decides whether the channel SDK inits or the caller's
 * error consumer is told. Login, pay, role, exit and the rest pass their arguments to the channel
 * SDK unchanged, with the same activity and the same succ and error consumers. So results come
 * straight from the channel side, with nothing added here. The lifecycle methods forward too, so
 * the host activity must call each one from its matching callback for the channel SDK to see it.
 */
package com.dorvivia.game.publish;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dorvivia.game.Constants;
import com.dorvivia.game.app.Rctivity;
import com.dorvivia.game.compat.ProxyCompat;
import com.dorvivia.game.core.interfaces.ChannelSdk;
import com.dorvivia.game.core.interfaces.PublishSdk;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.function.Consumer;

/**
 * The publish SDK: init runs the publish splash, then inits the channel SDK; every other call is
 * handed on to the channel SDK.
 */
public class PublishGame implements PublishSdk {

    /**
     * Built once for each PublishGame, and used by every call.
     */
    private final ChannelSdk mChannelSdk = (ChannelSdk) ProxyCompat.proxy(Constants.Channel.getSdk(), new Class[]{ChannelSdk.class}, true, false);

    /**
     * The splash starts for a result under request code 0x1000. The result comes back through the
     * first consumer, and a failure to start or deliver it comes through the second.
     */
    @Override
    public void init(final Activity activity, final SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        // Only an OK result from the publish splash lets the channel SDK init.
        Rctivity.Builder.waitForResult(new Consumer<Rctivity.ActivityResult>() {
            @Override
            public void accept(Rctivity.ActivityResult activityResult) {
                if (activityResult.isOk()) {
                    // Hands the caller's own success and error consumers on, so init's final
                    // result comes from the channel SDK.
                    mChannelSdk.init(activity, sdkParam, succ, error);
                } else {
                    // A splash result that is not OK reports a fixed failure text, and the channel
                    // SDK is never inited.
                    error.accept("SDK初始化失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A throwable with no message passes null to the error consumer.
                error.accept(throwable.getMessage());
            }
        }).startActivityForResult(activity, PublishSplash.splashIntent(activity), 0x1000);
    }

    @Override
    public void execute(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        mChannelSdk.execute(activity, sdkParam, succ, error);
    }

    @Override
    public void exit(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        mChannelSdk.exit(activity, sdkParam, succ, error);
    }

    @Override
    public void login(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        mChannelSdk.login(activity, sdkParam, succ, error);
    }

    @Override
    public void logout(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        mChannelSdk.logout(activity, sdkParam, succ, error);
    }

    @Override
    public void pay(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        mChannelSdk.pay(activity, sdkParam, succ, error);
    }

    @Override
    public void role(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        mChannelSdk.role(activity, sdkParam, succ, error);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mChannelSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mChannelSdk.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onCreate(Activity activity) {
        mChannelSdk.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mChannelSdk.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        mChannelSdk.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        mChannelSdk.onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mChannelSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        mChannelSdk.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mChannelSdk.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mChannelSdk.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mChannelSdk.onStop(activity);
    }
}
