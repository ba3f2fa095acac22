/*
 * Keeps a process-wide record of loaded plugin apks. create, or the first loadPluginFromAssets,
 * must set sContext before loadPlugin, which uses it for the dex and native library folders.
 * loadPlugin loads each path once and returns early on repeats. loadClass and loadPlugin share the
 * class lock, so the loader list is never read while it is changing.
 */
package com.dorvivia.game.pm;

import android.content.Context;

import com.dorvivia.game.Constants;
import com.dorvivia.game.compat.AssetsCompat;
import com.dorvivia.game.compat.LogCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * Loads plugin apks. With Constants.COMBINE_CLASSLOADER the plugins join the app's class lookup:
 * loadClass asks the app's class loader first, then each loaded plugin in load order.
 */
public final class AppPlugin {
    /**
     * This is the application context when one exists, so no activity is held for the process
     * lifetime. It stays null until create runs.
     */
    private static Context sContext;
    /**
     * Filled only when COMBINE_CLASSLOADER is set, and guarded by the class lock.
     */
    private static final List<ClassLoader> sLoaders = new ArrayList<>();
    /**
     * Absolute paths are compared, not canonical ones, so one apk reached through two different
     * paths loads twice.
     */
    private static final List<String> sLoaded = new ArrayList<>();

    public static void create(Context context) {
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Releases assetDir + apk into the apk folder and loads it; throws when it can't.
     */
    public static void loadPluginFromAssets(Context context, String assetDir, String apk) throws Exception {
        if (sContext == null) {
            create(context);
        }
        AssetsCompat.release(context, assetDir, apk);
        loadPlugin(new File(AssetsCompat.getDir(context), apk));
    }

    public static synchronized void loadPlugin(File apk) throws Exception {
        if (!apk.isFile()) {
            throw new FileNotFoundException(apk.getPath());
        }
        // This check comes after isFile, so a file deleted since it was loaded still throws.
        if (sLoaded.contains(apk.getAbsolutePath())) {
            return;
        }
        // Android 14 refuses writable dex files.
        apk.setReadOnly();
        // The app's class loader is the parent, so a class found there wins over a copy inside the
        // plugin.
        ClassLoader loader = new DexClassLoader(apk.getAbsolutePath(),
                sContext.getDir(Constants.DEXDIR, Context.MODE_PRIVATE).getAbsolutePath(),
                sContext.getDir(Constants.JNIDIR, Context.MODE_PRIVATE).getAbsolutePath(),
                AppPlugin.class.getClassLoader());
        if (Constants.COMBINE_CLASSLOADER) {
            sLoaders.add(loader);
        }
        sLoaded.add(apk.getAbsolutePath());
        LogCompat.e("plugin loaded " + apk.getName());
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        try {
            return Class.forName(className, true, AppPlugin.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // The lock keeps a concurrent loadPlugin from changing the list during the loop.
            synchronized (AppPlugin.class) {
                for (ClassLoader loader : sLoaders) {
                    try {
                        return loader.loadClass(className);
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
            // The app loader's own exception is rethrown when no plugin has the class.
            throw e;
        }
    }
}
