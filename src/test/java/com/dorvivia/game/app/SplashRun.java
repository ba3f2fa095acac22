/*
 * Test harness that plays the system's part around a splash. The constructor starts the server,
 * lets a plain game activity request the splash through Rctivity.Builder, and builds both the
 * Rctivity that was started and the Dctivity that Rctivity started for a result. finish() waits
 * for the splash to finish and feeds its result code and intent back into Rctivity, whose callback
 * stores the result field. Static helpers step the main looper in small clock increments, find
 * dialogs by tag, click buttons by exact text, answer the permission page, reset process-wide init
 * flags by reflection, and catch System.exit from the exit dialog.
 */
package com.dorvivia.game.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dorvivia.game.channel.hardgame.HardChannelGame;
import com.dorvivia.game.channel.selfgame.SelfPublishSplash;
import com.dorvivia.game.compat.ProxyCompat;
import com.dorvivia.game.hard.ChannelGame;
import com.dorvivia.game.permission.PermissionActivity;
import com.dorvivia.game.publish.PublishSplash;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import standin.StandInServer;

/**
 * Starts a splash as the game does (Rctivity starting the splash intent from a game activity) and
 * plays Android's part: launches the started activities and hands results back.
 */
public final class SplashRun {

    /**
     * Set by the waitForResult callback; it stays null until Rctivity delivers a result.
     */
    public Rctivity.ActivityResult result;
    public final Dctivity splash;
    private final Rctivity mRctivity;
    /**
     * finish() hands this same intent to receiveResult, so Rctivity can match the result to its
     * own request.
     */
    private final Intent mSplashIntent;

    public SplashRun(Function<Activity, Intent> splashIntent) throws Exception {
        StandInServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // An error passed to the callback fails the test at once.
        Rctivity.Builder.waitForResult(r -> result = r, e -> {
            throw new AssertionError(e);
        }).startActivityForResult(game, splashIntent.apply(game), 0x1001);
        // Robolectric does not launch started activities, so the intent is taken from the game's
        // shadow and the Rctivity is built by hand.
        mRctivity = Robolectric.buildActivity(Rctivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(mRctivity).getNextStartedActivityForResult();
        mSplashIntent = started.intent;
        splash = Robolectric.buildActivity(Dctivity.class, mSplashIntent).setup().get();
    }

    /**
     * The splashes and the hard channel keep their state in the process: starts the next case from
     * a game that has not been initialised.
     */
    public static void freshGame() throws Exception {
        set(null, PublishSplash.class, "mInitSuccess", false);
        set(null, SelfPublishSplash.class, "mInitSuccess", false);
        // sShared is a static map on ProxyCompat keyed by class name; the hard-channel fields are
        // reset only when an instance of it is in the map.
        Field sShared = ProxyCompat.class.getDeclaredField("sShared");
        sShared.setAccessible(true);
        Map<?, ?> shared = (Map<?, ?>) sShared.get(null);
        if (shared.containsKey(HardChannelGame.class.getName())) {
            set(shared.get(HardChannelGame.class.getName()), HardChannelGame.class, "mInit", false);
            Object channel = shared.get(ChannelGame.class.getName());
            set(channel, ChannelGame.class, "isSplashed", false);
            set(channel, ChannelGame.class, "isInit", false);
            set(channel, ChannelGame.class, "mPlayUserInfo", null);
        }
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Runs the main looper and its clock until the condition holds, within 20 s of real time. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20 s real-time deadline; each pass moves the main looper's clock 10 ms forward and
        // then sleeps 2 ms, which gives other threads time to post their work.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /** Waits for the splash to finish and hands its result back through Rctivity. */
    public Rctivity.ActivityResult finish() throws InterruptedException {
        runUntil(splash::isFinishing);
        shadowOf(mRctivity).receiveResult(mSplashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result);
        return result;
    }

    /** Waits for the shown dialog whose content carries the tag. */
    public static Dialog dialog(String tag) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only dialogs that are still showing count, and when several match, the last one
                // found is returned.
                if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewWithTag(tag) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void click(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // findViewsWithText also matches views whose text only contains the given text,
            // ignoring case, so this check keeps only a Button whose whole text is equal to it.
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits for the splash's permission request and answers it with the permissions as they stand. */
    public void answerPermissions() throws InterruptedException {
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The splash's next started activity must be PermissionActivity.
        assertTrue(intent.getComponent().getClassName().equals(PermissionActivity.class.getName()));
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // Request code 1 with an empty name array and a single denied result.
        page.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** Confirms the shown exit dialog; true when the process would have ended (System.exit is held back). */
    public static boolean confirmExit() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // checkExit throws, so System.exit turns into a SecurityException that is caught below;
        // checkPermission is empty, so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // The exit may happen in the click itself or in posted work, so the looper is idled
            // inside the try.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            // Removed in finally, so later code runs without the exit trap.
            System.setSecurityManager(null);
        }
    }
}
