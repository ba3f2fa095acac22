package com.dorvivia.game.core.interfaces;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The Application callbacks that each layer hands down the chain.
 */
public interface ApplicationLifecycle {
    void attachBaseContext(Application app);

    void onConfigurationChanged(Application app, Configuration newConfig);

    void onCreate(Application app);

    void onLowMemory(Application app);

    void onTerminate(Application app);

    void onTrimMemory(Application app, int level);
}
