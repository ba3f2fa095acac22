/*
 * Runs SelfPublishSplash end to end through SplashRun, against endpoint answers set in
 * SplashEndpoints. setUp clears those answers and the static init flag, sets the HTTP client's
 * host back, and grants the two permissions up front. The cases cover a notice dialog followed by
 * an OK result that keeps CJInit, a hard-game channel that skips the notice, and falling back to
 * the backup host when the first init fails.
 */
package com.dorvivia.game.channel.selfgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorvivia.game.Constants;
import com.dorvivia.game.app.SplashRun;
import com.dorvivia.game.channel.http.ChannelHttpClient;
import com.dorvivia.game.channel.json.CJInit;
import com.dorvivia.game.jackson.JacksonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SplashEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SelfPublishSplashTest {

    @Before
    public void setUp() throws Exception {
        SplashEndpoints.reset();
        // Without this reset, the static mInitSuccess left true by an earlier run would make the
        // splash skip init.
        Field done = SelfPublishSplash.class.getDeclaredField("mInitSuccess");
        done.setAccessible(true);
        done.set(null, false);
        // Set back each time, since the backup-host test points the client at a path that fails.
        ChannelHttpClient.httpClient().setHost(Constants.Channel.getHost());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void runsInitNoticePermissionsPluginsAndActiveToOkKeepingCJInit() throws Exception {
        SplashEndpoints.CHANNEL.put("notify", "channel notice");
        SplashEndpoints.CHANNEL.put("switchLogin", 1);
        // A plugin that can't be had is skipped
        SplashEndpoints.CHANNEL.put("plugins", List.of(Map.of("name", "absent.apk", "version", 2,
                "url", Constants.Channel.getHost() + "/absent.apk")));
        SplashRun run = new SplashRun(SelfPublishSplash::splashIntent);
        // The splash finishes only after its notice dialog is closed with the button.
        SplashRun.click(SplashRun.dialog("channel_splash_notify_dialog"), "关闭");
        assertTrue(run.finish().isOk());
        // switchLogin 1 from the endpoint is kept as true in the CJInit that JacksonManager holds.
        assertTrue(JacksonManager.manager().get(CJInit.class).switchLogin());
        // Exactly one active report carries the "channel:" prefix.
        assertEquals(1, SplashEndpoints.ACTIVE.stream().filter(d -> d.startsWith("channel:")).count());
    }

    @Test
    public void aHardGameChannelShowsNoNoticeAndGoesOn() throws Exception {
        // With hardgame set to true, a notice is configured but no dialog has to be closed for the
        // run to end OK.
        Constants.getConfig().get(new HashMap<>(), "channel").put("hardgame", true);
        SplashEndpoints.CHANNEL.put("notify", "channel notice");
        SplashRun run = new SplashRun(SelfPublishSplash::splashIntent);
        assertTrue(run.finish().isOk());
    }

    @Test
    public void aFailedFirstInitAsksTheBackupHostAndGoesOnWithItsHost() throws Exception {
        String host = Constants.Channel.getHost();
        // The primary host is made to fail by adding "/gone"; afterwards the backup host becomes
        // the host and the backup is cleared to "".
        ChannelHttpClient.httpClient().setHost(host + "/gone");
        Constants.Channel.setBakHost(host);
        SplashRun run = new SplashRun(SelfPublishSplash::splashIntent);
        assertTrue(run.finish().isOk());
        assertEquals(host, Constants.Channel.getHost());
        assertEquals("", Constants.Channel.getBakHost());
    }
}
