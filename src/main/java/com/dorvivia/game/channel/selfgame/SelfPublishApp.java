/*
 * Forwards every application lifecycle callback to a channel ApplicationLifecycle that
 * attachBaseContext builds by proxying Constants.Channel.getApp(). attachBaseContext must run
 * before any other callback, because the others call mChannelApplication without a null check.
 */
package com.dorvivia.game.channel.selfgame;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.dorvivia.game.Constants;
import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.compat.ProxyCompat;
import com.dorvivia.game.core.interfaces.ApplicationLifecycle;
import com.dorvivia.game.pm.AppPlugin;

public class SelfPublishApp implements ApplicationLifecycle {

    /**
     * Set once in attachBaseContext and used by every other callback.
     */
    private ApplicationLifecycle mChannelApplication;

    /**
     * A failed load from the assets libs folder is only printed, so the caller keeps running
     * without that plugin.
     */
    private void loadPlugin(Context context, String pluginName) {
        try {
            AppPlugin.loadPluginFromAssets(context, "com.dorvivia.game/libs/", pluginName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Application application) {
        LogCompat.printMethod();
        // The proxy is built before the first forwarded call, so the channel object sees
        // attachBaseContext first.
        mChannelApplication = (ApplicationLifecycle) ProxyCompat.proxy(Constants.Channel.getApp(), new Class<?>[]{ApplicationLifecycle.class}, true, false);
        mChannelApplication.attachBaseContext(application);
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        mChannelApplication.onConfigurationChanged(application, newConfig);
    }

    @Override
    public void onCreate(Application application) {
        mChannelApplication.onCreate(application);
    }

    @Override
    public void onLowMemory(Application application) {
        mChannelApplication.onLowMemory(application);
    }

    @Override
    public void onTerminate(Application application) {
        mChannelApplication.onTerminate(application);
    }

    @Override
    public void onTrimMemory(Application application, int level) {
        mChannelApplication.onTrimMemory(application, level);
    }
}
