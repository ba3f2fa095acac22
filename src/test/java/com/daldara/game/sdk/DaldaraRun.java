/*
 * Test helpers shared by the daldara suites. start launches StandInServer, writes the platform
 * class into the application's manifest meta-data and clears SdkManager's singleton, so the next
 * defaultSDK call builds afresh. init drives SdkManager.initSDK with a fixed setting, and Results
 * records every callback as "code msg" text for assertions. await polls the Robolectric main
 * looper until a condition holds.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the daldara tests share: the stand-in server, the manifest settings, bounded waits. */
public final class DaldaraRun {

    /** Starts the stand-in server and sets the manifest meta-data "daldara.platform" (null: none). */
    public static void start(String platformClass) throws Exception {
        StandInServer.start();
        setMeta("daldara.platform", platformClass);
        resetSdkManager();
    }

    /** SdkManager keeps its platform SDK for the process: a case that names another starts afresh. */
    public static void resetSdkManager() throws Exception {
        // Reflection on the private static field mInstance; nulling it keeps the next defaultSDK
        // call from reusing an instance built for another platform.
        Field instance = SdkManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void setMeta(String key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        // Edits the package info Robolectric serves for this app, so later reads of
        // applicationInfo.metaData see the value; a null value is stored as a null entry under the
        // key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // idle runs every task already queued on the main looper, including posts from other
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 5000 ms have passed; the condition has still been checked once
            // just before this assertion.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short sleep gives background threads time to queue more work before the next idle.
            Thread.sleep(5);
        }
    }

    /** initSDK as the plug-in calls it; returns the init answers. */
    public static Results init(Activity activity) throws Exception {
        // Every case uses the same app id, key and orientation 0.
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid("1001");
        setting.setAppkey("key1001");
        setting.setOrientation(0);
        Results results = new Results();
        // Answers may arrive after this returns, for instance from a platform SDK, so callers read
        // results after waiting.
        SdkManager.defaultSDK().initSDK(activity, setting, results);
        return results;
    }

    /** A listener that keeps each answer as "code msg". */
    public static final class Results implements SDKCallBackListener {
        public final List<String> all = new ArrayList<>();

        @Override
        public void callBack(int code, String msg) {
            // Code and message are joined by one space, e.g. code 101 with message "ok" gives "101
            // ok".
            all.add(code + " " + msg);
        }

        public String last() {
            // Null before any answer, which await conditions use to mean not yet.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }
}
