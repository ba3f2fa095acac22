/*
 * Covers SdkInitializer.init. The ids come from the arguments when both are non-empty, and
 * otherwise from the manifest meta data DC_APPID and DC_CHANNEL, trimmed. init sets initialized
 * straight away and posts the rest to WorkHandler's looper: device info, the stored online config,
 * and prefs in a file named after the app id. The tests run that work by idling the looper.
 * reset() first drains work posted by an earlier test, so it cannot run in the middle of the next
 * test.
 */
package com.dataeye.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.dataeye.entity.OnlineConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest
{
  /**
   * 32 hex characters; the prefs file name is built from it as "dc." + id + ".preferences".
   */
  private static final String APP_ID = "0123456789abcdef0123456789abcdef";
  private Application app;

  @Before
  public void reset()
  {
    runPostedWork(); // init work left by an earlier test
    app = RuntimeEnvironment.getApplication();
    SdkInitializer.appId = "";
    SdkInitializer.channelId = "";
    SdkInitializer.initialized = false;
    SdkInitializer.deviceInfo = null;
    OnlineConfig.configParams = null;
  }

  private void setMetaData(String appId, String channel)
  {
    Bundle metaData = new Bundle();
    if (appId != null)
      metaData.putString("DC_APPID", appId);
    if (channel != null)
      metaData.putString("DC_CHANNEL", channel);
    // Robolectric's mutable package info makes the meta data visible to the next application-info
    // lookup.
    PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.applicationInfo.metaData = metaData;
  }

  private void runPostedWork()
  {
    shadowOf(WorkHandler.getHandler().getLooper()).idle();
  }

  @Test
  public void initWithIdsFromArgumentsPostsInitWork()
  {
    // config stored by an earlier run, in the app id's own prefs file
    OnlineConfigData data = new OnlineConfigData();
    data.etag = "t1";
    data.params.put("level", "3");
    // Written before init so the posted work can load it into configParams.
    app.getSharedPreferences("dc." + APP_ID + ".preferences", 0).edit()
        .putString("DC_CONFIGPARAMS", Base64.encodeToString(data.toByteArray(), 0)).commit();

    SdkInitializer.init(app, APP_ID, "store");
    assertTrue(SdkInitializer.initialized);
    assertEquals(APP_ID, SdkInitializer.appId);
    assertEquals("store", SdkInitializer.channelId);

    runPostedWork();
    assertEquals(Build.MODEL, SdkInitializer.deviceInfo.model);
    assertEquals(SdkContext.getSdkVersion(), SdkInitializer.deviceInfo.sdkVersion);
    assertEquals(data.params, OnlineConfig.configParams);
    PrefsStore.putRawString("k", "v");
    // After init, raw PrefsStore writes land in that same app-id file.
    assertEquals("v", app.getSharedPreferences("dc." + APP_ID + ".preferences", 0).getString("k", null));
  }

  @Test
  public void initWithIdsFromManifestMetaData()
  {
    // The spaces around the id are trimmed away.
    setMetaData(" " + APP_ID + " ", "market");
    SdkInitializer.init(app, null, null);
    assertTrue(SdkInitializer.initialized);
    assertEquals(APP_ID, SdkInitializer.appId);
    assertEquals("market", SdkInitializer.channelId);
  }

  @Test
  public void initFailsWithoutIds()
  {
    // one argument alone is ignored, and the manifest has no ids
    SdkInitializer.init(app, APP_ID, "");
    assertFalse(SdkInitializer.initialized);

    // an app id without any channel fails too
    setMetaData(APP_ID, null);
    SdkInitializer.init(app, null, null);
    assertFalse(SdkInitializer.initialized);
    // A failed init leaves the channel empty and posts no device-info work, so deviceInfo stays
    // null.
    assertEquals("", SdkInitializer.channelId);
    runPostedWork();
    assertNull(SdkInitializer.deviceInfo);
  }

  @Test
  public void setVersionKeepsUserVersionOverPackageVersion()
  {
    SdkInitializer.init(app, APP_ID, "store");
    runPostedWork();
    // With no user version, an empty setVersion takes the package version "1.0.0"; once "2.5" is
    // set, an empty call keeps "2.5".
    SdkInitializer.setVersion("");
    assertEquals("1.0.0", SdkInitializer.version);
    SdkInitializer.setVersion("2.5");
    SdkInitializer.setVersion("");
    assertEquals("2.5", SdkInitializer.version);
  }
}
