/*
 * Runs PublishSplash alone through SplashRun, which starts the splash from
 * PublishSplash::splashIntent. Each test steers it with values put into SplashEndpoints.PUBLISH
 * and by clicking its dialogs, then reads the result from finish(). setUp resets the endpoints and
 * the static mInitSuccess flag, so a success in one test does not carry into the next.
 */
package com.dorvivia.game.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.dorvivia.game.app.SplashRun;
import com.dorvivia.game.preference.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.SplashEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PublishSplashTest {

    @Before
    public void setUp() throws Exception {
        SplashEndpoints.reset();
        // mInitSuccess is static and would otherwise keep its value across tests in one JVM.
        Field done = PublishSplash.class.getDeclaredField("mInitSuccess");
        done.setAccessible(true);
        done.set(null, false);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void runsInitNoticePermissionsAndActiveToOk() throws Exception {
        grant();
        // A notify value makes the notice dialog appear. The splash stays open until 关闭 is
        // clicked, then ends OK with exactly one activation prefixed "publish:".
        SplashEndpoints.PUBLISH.put("notify", "<b>server notice</b>");
        SplashRun run = new SplashRun(PublishSplash::splashIntent);
        Dialog notice = SplashRun.dialog("channel_splash_notify_dialog");
        assertFalse(run.splash.isFinishing());
        SplashRun.click(notice, "关闭");
        assertTrue(run.finish().isOk());
        assertEquals(1, SplashEndpoints.ACTIVE.stream().filter(d -> d.startsWith("publish:")).count());
    }

    @Test
    public void ignoringANewerVersionStoresItAndGoesOn() throws Exception {
        grant();
        // Version 7 without forceUpdate offers 忽略该版. That choice stores 7 under
        // publish-ignore-version, and the splash still ends OK.
        SplashEndpoints.PUBLISH.put("targetVersionCode", 7);
        SplashRun run = new SplashRun(PublishSplash::splashIntent);
        SplashRun.click(SplashRun.dialog("game_update_dialog"), "忽略该版");
        assertTrue(run.finish().isOk());
        assertEquals(7, Preferences.system().getInteger(0, "publish-ignore-version"));
    }

    @Test
    public void refusingAForcedUpdateCancels() throws Exception {
        grant();
        SplashEndpoints.PUBLISH.put("targetVersionCode", 7);
        SplashEndpoints.PUBLISH.put("forceUpdate", 1);
        SplashRun run = new SplashRun(PublishSplash::splashIntent);
        Dialog update = SplashRun.dialog("game_update_dialog");
        SplashRun.click(update, "退出游戏");
        assertFalse(run.finish().isOk());
        assertTrue(SplashEndpoints.ACTIVE.isEmpty());
    }

    @Test
    public void deniedNecessaryPermissionsAreExplainedAndRefusalCancels() throws Exception {
        // No permission is granted in this test, so the splash asks for them and then explains in
        // necessary_permission_dialog. 狠心拒绝 there ends the splash with a non-OK result.
        SplashRun run = new SplashRun(PublishSplash::splashIntent);
        run.answerPermissions();
        SplashRun.click(SplashRun.dialog("necessary_permission_dialog"), "狠心拒绝");
        assertFalse(run.finish().isOk());
    }
}
