package com.jw.sdk.jiuqu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaraRun;
import com.dorvivia.game.app.Dctivity;
import com.dorvivia.game.app.Rctivity;
import com.dorvivia.game.app.SplashRun;
import com.dorvivia.game.bus.EventPublisher;
import com.garnorio.ccpay.app.user.MyOrderCCSdkActivity;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.SplashEndpoints;
import standin.StandInServer;
import standin.ZhiYueVerifyHost;

/**
 * Android's and the jiuwan host's part around the plug-in: the stand-in server, a game activity with
 * the plug-in made for it, the player's permission answers, launching the activities the SDK starts
 * and handing their results back.
 */
public final class HostRun {
    /**
     * Built with setup(), so it has been created, started and resumed before any plug-in call.
     * Permission requests and started activities are read from its shadow.
     */
    public final Activity game;
    /**
     * A new plug-in object for each run, but its isInit and isLogin flags are static, which is why
     * the constructor resets them.
     */
    public final JiuQuPlugin plugin = new JiuQuPlugin();
    public final JiuQuPluginActivity pluginActivity;

    /**
     * Everything reset here is static or a singleton, so without these steps a test would inherit
     * flags, codes and receivers from the test before it.
     */
    public HostRun() throws Exception {
        StandInServer.start();
        ZhiYueVerifyHost.install();
        SplashEndpoints.reset();
        // The SDK layers keep their state in the process: start from a game not yet initialised.
        SplashRun.freshGame();
        DaldaraRun.resetSdkManager();
        JiuQuPlugin.isInit = false;
        set(null, JiuQuPlugin.class, "isLogin", false);
        // The login and pay waits poll until these codes are non-zero, so a value left over from
        // an earlier test would end such a wait at once.
        ChannelSdkManager.getInstance().loginCode = 0;
        ChannelSdkManager.getInstance().payCode = 0;
        ChannelListenerContainer.getInstance().resultCode = 0;
        dropReceivers();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        pluginActivity = new JiuQuPluginActivity(game);
    }

    /** Drops the event receivers that earlier runs in this process attached. */
    public static void dropReceivers() throws Exception {
        ((List<?>) field(EventPublisher.class, "mReceivers").get(EventPublisher.instance())).clear();
    }

    /**
     * getDeclaredField only sees fields declared on that exact class, not inherited ones, and
     * throws NoSuchFieldException when the name is absent.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(owner, value);
    }

    /** The player grants what the plug-in asks for. */
    public static void grant(String... permissions) {
        // Grants on the application's shadow, so later permission checks on the game activity
        // answer granted. It does not by itself answer a pending request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void grantAll() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The player allows what was asked last; the game activity resumes (forwarded by the host). Returns "code [permissions]". */
    public String allowAsked() {
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        grant(asked.requestedPermissions);
        // Granting alone does not call the plug-in back; the resume is what makes it check the
        // permissions again.
        pluginActivity.onResume();
        // For example, a phone-state request gives "2 [android.permission.READ_PHONE_STATE]".
        return asked.requestCode + " " + Arrays.toString(asked.requestedPermissions);
    }

    /** Launches the publish splash, then the channel splash, each through Rctivity, handing each result back. */
    public void runSplashes() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Builds the Rctivity from the very intent the game started it with, so the intent's
            // extras reach it.
            Rctivity rctivity = Robolectric.buildActivity(Rctivity.class, startedForResult(game, Rctivity.class).intent).setup().get();
            ShadowActivity.IntentForResult forResult = startedForResult(rctivity, Dctivity.class);
            Dctivity splash = Robolectric.buildActivity(Dctivity.class, forResult.intent).setup().get();
            SplashRun.runUntil(splash::isFinishing);
            // Robolectric does not pass results between activities built separately, so the
            // splash's result code and data go to the Rctivity here, tied to the intent the splash
            // was started with.
            shadowOf(rctivity).receiveResult(forResult.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
            // Runs what was posted in reaction to the result before the next round starts waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean is(Intent intent, Class<?> type) {
        // An implicit intent has no component and never matches.
        return intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The next activity of the type that from started (for a result or not), waiting for it. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        SplashRun.runUntil(() -> {
            // Reading stops as soon as found holds a match or the queue is empty, so a match is
            // never overwritten by a later entry.
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                found[0] = is(next.intent, type) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the order screen, leaves it unpaid (back) and hands its result to the host; returns the toast. */
    public String leaveOrderScreen() throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(game, MyOrderCCSdkActivity.class);
        MyOrderCCSdkActivity screen = Robolectric.buildActivity(MyOrderCCSdkActivity.class, started.intent).setup().get();
        // A back key press stands for the player leaving without paying. The screen's result is
        // then read from its shadow.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The host forwards the game's activity results to the plug-in, so the result goes to
        // pluginActivity, with the request code the game used.
        pluginActivity.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets the plug-in's reaction, including its toast, run before the latest toast
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
