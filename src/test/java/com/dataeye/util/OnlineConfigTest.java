/*
 * Exercises OnlineConfig's storage through PrefsStore. saveConfig stores the etag and params and
 * also sets configParams in memory. loadConfigParams reads the stored Base64 form back. A stored
 * value that does not parse leaves the current map object in place. The last test checks that
 * notifyUpdate runs the registered callback before the listener, on WorkHandler's looper.
 */
package com.dataeye.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.dataeye.entity.OnlineConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest
{
  private OnlineConfigData data;

  @Before
  public void setUp()
  {
    // PrefsStore must be initialised before any save, and configParams is cleared so a map from an
    // earlier test cannot leak in.
    PrefsStore.init(RuntimeEnvironment.getApplication(), "cfg");
    OnlineConfig.configParams = null;
    data = new OnlineConfigData();
    data.etag = "etag-7";
    data.params.put("gift", "on");
    data.params.put("max", "10");
  }

  @Test
  public void savedConfigLoadsBack()
  {
    OnlineConfig.saveConfig(data);
    assertEquals("etag-7", OnlineConfig.getEtag());
    assertEquals(data.params, OnlineConfig.configParams);

    OnlineConfig.configParams = null;
    OnlineConfig.loadConfigParams();
    assertEquals(data.params, OnlineConfig.configParams);
  }

  @Test
  public void corruptStoredConfigLeavesParamsUnchanged()
  {
    OnlineConfig.saveConfig(data);
    Map before = OnlineConfig.configParams;
    byte[] bytes = data.toByteArray();
    // Drops the last 3 bytes before encoding, so the stored Base64 is valid but the data inside it
    // is cut short.
    PrefsStore.putRawString("DC_CONFIGPARAMS", Base64.encodeToString(Arrays.copyOf(bytes, bytes.length - 3), 0));
    OnlineConfig.loadConfigParams();
    // assertSame proves the map was not replaced, not even by a partial map.
    assertSame(before, OnlineConfig.configParams);

    PrefsStore.putRawString("DC_CONFIGPARAMS", "not base64 !");
    OnlineConfig.loadConfigParams();
    assertSame(before, OnlineConfig.configParams);
  }

  @Test
  public void updateReachesCallbackAndListener()
  {
    List<String> calls = new ArrayList<String>();
    OnlineConfig.setCallback(updated -> calls.add("callback " + updated));
    OnlineConfig.notifyUpdate(true, updated -> calls.add("listener " + updated));
    // Both calls are posted to WorkHandler's looper and run only when it is idled, callback first
    // and then the listener.
    shadowOf(WorkHandler.getHandler().getLooper()).idle();
    assertEquals(Arrays.asList("callback true", "listener true"), calls);
  }
}
