/*
 * Relays every application lifecycle callback to a publisher-side ApplicationLifecycle delegate,
 * after a one-time setup done in attachBaseContext. attachBaseContext has to run first. It
 * registers the Application with Constants, creates the AppPlugin host and loads three plugin
 * packages from assets. Only then does it build the delegate that every later callback forwards
 * to, so a callback arriving earlier would find that field null. onCreate also installs a
 * CrashHandler as the default uncaught-exception handler, but only in the main process. create()
 * always hands back the same instance, held by a lazily initialised holder class.
 */
package com.dorvivia.game.core.union;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.dorvivia.game.Constants;
import com.dorvivia.game.compat.HookCompat;
import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.compat.ProxyCompat;
import com.dorvivia.game.core.crash.CrashHandler;
import com.dorvivia.game.core.interfaces.ApplicationLifecycle;
import com.dorvivia.game.pm.AppPlugin;

public class UnionApp implements ApplicationLifecycle {

    /**
     * Assigned once, at the end of attachBaseContext; onConfigurationChanged, onCreate,
     * onLowMemory, onTerminate and onTrimMemory all dereference it without a null check.
     */
    private ApplicationLifecycle mPublishApplication;

    public static ApplicationLifecycle create() {
        return Holder.holder;
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes,
     * then treats any name without a ':' as the main process. For example "pkg" returns true and
     * "pkg:remote" returns false. If no entry matches, the name stays empty, which contains no
     * colon, so the method answers true.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return !processName.contains(":");
    }

    /**
     * A failing plugin load is printed and swallowed, so one bad or absent package neither stops
     * the remaining loads nor aborts attachBaseContext.
     */
    private void loadPlugin(Context context, String apk) {
        try {
            AppPlugin.loadPluginFromAssets(context, "com.dorvivia.game/libs/", apk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Application app) {
        LogCompat.printMethods();
        HookCompat.hookAccessingHiddenFieldPermission();
        Constants.attachApplication(app);
        // AppPlugin.create failures are swallowed too, so the plugin loads below still run even if
        // the host failed to set up.
        try {
            AppPlugin.create(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadPlugin(app, "widget.apk");
        loadPlugin(app, "cokhttp.apk");
        loadPlugin(app, "pokhttp.apk");
        // The delegate is built only after the setup steps above, from the value
        // Constants.Publish.getApp() returns, and is exposed through the ApplicationLifecycle
        // interface; it receives attachBaseContext immediately afterwards.
        mPublishApplication = (ApplicationLifecycle) ProxyCompat.proxy(Constants.Publish.getApp(), new Class[]{ApplicationLifecycle.class}, true, false);
        mPublishApplication.attachBaseContext(app);
    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        LogCompat.printMethod();
        mPublishApplication.onConfigurationChanged(app, newConfig);
    }

    @Override
    public void onCreate(Application app) {
        LogCompat.printMethod();
        try {
            // Any Throwable from the process lookup or handler creation is only printed, so the
            // publisher's onCreate on the next line is still reached.
            if (isMainProcess(app)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mPublishApplication.onCreate(app);
    }

    @Override
    public void onLowMemory(Application app) {
        LogCompat.printMethod();
        mPublishApplication.onLowMemory(app);
    }

    @Override
    public void onTerminate(Application app) {
        LogCompat.printMethod();
        mPublishApplication.onTerminate(app);
    }

    @Override
    public void onTrimMemory(Application app, int level) {
        LogCompat.printMethod();
        mPublishApplication.onTrimMemory(app, level);
    }

    /**
     * The instance is created when Holder is first touched by create(); the JVM initialises a
     * class only once, so concurrent first calls still share one UnionApp.
     */
    private static class Holder {
        private static final UnionApp holder = new UnionApp();
    }
}
