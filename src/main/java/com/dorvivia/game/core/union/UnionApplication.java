package com.dorvivia.game.core.union;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The app's Application: hands each callback to UnionApp.
 */
public class UnionApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        UnionApp.create().attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UnionApp.create().onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnionApp.create().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        UnionApp.create().onLowMemory(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        UnionApp.create().onTerminate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        UnionApp.create().onTrimMemory(this, level);
    }
}
