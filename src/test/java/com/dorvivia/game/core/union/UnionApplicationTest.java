/*
 * Checks the startup of UnionApplication as the test application. Constants holds the application
 * and the config loaded from the shipped files. The application logs a "proxy <class>" error line
 * for each class it wraps: the publish app first, then the channel app the config names. The other
 * tests read config values, show that setHost writes into the loaded config, and show that
 * attachApplication falls back to the default config when the meta data names a missing file.
 */
package com.dorvivia.game.core.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.dorvivia.game.Constants;
import com.dorvivia.game.core.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionApplicationTest {

    /**
     * Collects the class names from ERROR lines under Constants.TAG that start with "proxy ";
     * substring(6) drops that prefix.
     */
    private static List<String> proxied() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.TAG)) {
            if (item.type == Log.ERROR && item.msg.startsWith("proxy ")) {
                names.add(item.msg.substring(6));
            }
        }
        return names;
    }

    @Test
    public void startLoadsTheConfigAndBuildsThePublishAppChain() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UnionApplication);
        assertSame(app, Constants.getApplication());
        assertEquals("com.dorvivia.game.channel.selfgame.SelfPublishApp", Constants.Publish.getApp());
        // UnionApp proxies the publish app, which proxies the channel app named by the config.
        List<String> names = proxied();
        int publish = names.indexOf(Constants.Publish.getApp());
        assertTrue(names.toString(), publish >= 0);
        // The channel app must be the very next proxied name after the publish app.
        assertEquals(Constants.Channel.getApp(), names.get(publish + 1));
        // Startup installs CrashHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void configLookupsReadTheShippedFiles() {
        assertEquals("http://127.0.0.1:18480", Constants.Publish.getHost());
        assertEquals("http://127.0.0.1:18480", Constants.Channel.getHost());
        assertEquals("com.dorvivia.game.channel.hardgame.HardChannelGame", Constants.Channel.getSdk());
        assertEquals("com.dorvivia.game.hard.ChannelApp", Constants.Channel.getApp());
        assertFalse(Constants.Channel.isHardGame());
        assertEquals(Color.parseColor("#FF3A1E2A"), Constants.Channel.getColor());
        // A float compared with a small tolerance.
        assertEquals(0.6F, Constants.Channel.getAlpha(), 0.0001F);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE"), Constants.Publish.permission());
        // The channel config lists two permissions, while the publish config lists only
        // READ_PHONE_STATE.
        assertEquals(2, Constants.Channel.permission().size());
        // setHost writes into the loaded config, so later lookups see the new host.
        Constants.Channel.setHost("http://127.0.0.1:1");
        Constants.Channel.setBakHost("");
        assertEquals("http://127.0.0.1:1", Constants.Channel.getHost());
        assertEquals("", Constants.Channel.getBakHost());
    }

    @Test
    public void aMissingConfigFileFallsBackToConfigJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.dorvivia.game.config.file", "absent");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // The assert confirms the package manager now returns the replaced meta data.
        assertEquals("absent", app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.dorvivia.game.config.file"));
        // The host is changed first, so the check below proves that attaching reloaded the config
        // from the file.
        Constants.Channel.setHost("changed");
        Constants.attachApplication(app);
        assertNotNull(Constants.getConfig());
        assertEquals("http://127.0.0.1:18480", Constants.Channel.getHost());
        // A key the file lacks gives the default passed to the lookup.
        assertEquals("fallback", Constants.getConfig().get("fallback", "channel", "absent"));
        // "host" holds a string, so a path that goes one level deeper gives the default 7.
        assertEquals(7, (int) Constants.getConfig().get(7, "publish", "host", "deeper"));
    }
}
