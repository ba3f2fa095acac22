/*
 * Persists and restores online configuration parameters through PrefsStore. saveConfig stores the
 * etag and the serialized data as Base64 under fixed raw keys, then calls loadConfigParams. That
 * method decodes the string back through ByteReader into OnlineConfigData and publishes its params
 * in the static configParams. notifyUpdate posts the listener to the work handler.
 */
package com.dataeye.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.ConfigParamsUpdateListener;
import com.dataeye.codec.ByteReader;
import com.dataeye.entity.OnlineConfigData;

import java.util.Map;

public class OnlineConfig
{
  static ConfigParamsCallback callback = null;
  public static Map configParams = null;

  public static String getEtag()
  {
    return PrefsStore.getRawString("DC_ETAG", "");
  }

  public static void saveConfig(OnlineConfigData data)
  {
    PrefsStore.putRawString("DC_ETAG", data.etag);
    DebugLog.debugSelf("OnlineConfig update success, new tag = " + data.etag);
    PrefsStore.putRawString("DC_CONFIGPARAMS", Base64.encodeToString(data.toByteArray(), Base64.DEFAULT));
    loadConfigParams();
  }

  public static void setCallback(ConfigParamsCallback configParamsCallback)
  {
    callback = configParamsCallback;
  }

  public static void notifyUpdate(boolean updated, ConfigParamsUpdateListener listener)
  {
    WorkHandler.getHandler().post(new ConfigUpdateRunnable(updated, listener));
    if (SdkSettings.selfTrackEnabled)
      SelfEventTracker.onEvent("DCConfigParams_update");
  }

  public static void loadConfigParams()
  {
    try
    {
      String stored = PrefsStore.getRawString("DC_CONFIGPARAMS", "");
      // An empty stored value leaves configParams unchanged, but DeviceUtil.onConfigParamsLoaded
      // is still called. A decode or read error is caught and logged, and that call is skipped.
      if (!TextUtils.isEmpty(stored))
      {
        ByteReader reader = new ByteReader(Base64.decode(stored, Base64.DEFAULT));
        OnlineConfigData data = new OnlineConfigData();
        data.readFrom(reader);
        configParams = data.params;
        DebugLog.debugSelf("====:" + configParams.toString());
      }
      DeviceUtil.onConfigParamsLoaded();
    }
    catch (Throwable e)
    {
      DebugLog.logException("DCconfigParams init error , reason:" + e.getMessage(), e);
    }
  }
}
