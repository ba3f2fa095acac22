/*
 * Forwards application-level lifecycle callbacks to the CCPaySdk singleton. attachBaseContext,
 * onCreate, onTerminate and onConfigurationChanged are passed straight through, while the
 * low-memory and trim-memory notices are received but not forwarded to the SDK.
 */
package com.dorvivia.game.hard;

import android.app.Application;
import android.content.res.Configuration;

import com.dorvivia.game.core.interfaces.ApplicationLifecycle;
import com.garnorio.ccpay.sdk.CCPaySdk;

public class ChannelApp implements ApplicationLifecycle {
    @Override
    public void attachBaseContext(Application app) {
        // Android calls attachBaseContext before onCreate, so the SDK gets the context first.
        CCPaySdk.getInstance().attachBaseContext(app,app.getApplicationContext());
    }

    @Override
    public void onCreate(Application app) {
        CCPaySdk.getInstance().onCreate(app);
    }

    @Override
    public void onTerminate(Application app) {
        CCPaySdk.getInstance().onTerminate();
    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        CCPaySdk.getInstance().onConfigurationChanged(app,newConfig);
    }

    @Override
    public void onLowMemory(Application app) {

    }

    @Override
    public void onTrimMemory(Application app, int level) {

    }
}
