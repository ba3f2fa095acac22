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
    // Returns an empty string when no tag has been stored, or when PrefsStore.init has not run
    // yet.
    return PrefsStore.getRawString("DC_ETAG", "");
  }

  public static void saveConfig(OnlineConfigData paramData)
  {
    PrefsStore.putRawString("DC_ETAG", paramData.etag);
    DebugLog.debugSelf("OnlineConfig update success, new tag = " + paramData.etag);
    // The config is stored as Base64 of its byte form and then parsed again, so configParams
    // always reflects what is persisted rather than the object passed in.
    PrefsStore.putRawString("DC_CONFIGPARAMS", Base64.encodeToString(paramData.toByteArray(), 0));
    loadConfigParams();
  }

  public static void setCallback(ConfigParamsCallback paramCallback)
  {
    callback = paramCallback;
  }

  public static void notifyUpdate(boolean paramBoolean, ConfigParamsUpdateListener paramConfigParamsUpdateListener)
  {
    WorkHandler.getHandler().post(new ConfigUpdateRunnable(paramBoolean, paramConfigParamsUpdateListener));
    if (SdkSettings.selfTrackEnabled)
      SelfEventTracker.onEvent("DCConfigParams_update");
  }

  public static void loadConfigParams()
  {
    try
    {
      // With nothing stored, configParams keeps its previous value (null at start), and only the
      // loaded hook below runs.
      Object localObject1 = PrefsStore.getRawString("DC_CONFIGPARAMS", "");
      if (!TextUtils.isEmpty((CharSequence)localObject1))
      {
        Object localObject2 = Base64.decode((String)localObject1, 0);
        localObject1 = new ByteReader((byte[])localObject2);
        localObject2 = new OnlineConfigData();
        ((OnlineConfigData)localObject2).readFrom((ByteReader)localObject1);
        configParams = ((OnlineConfigData)localObject2).params;
        DebugLog.debugSelf("====:" + configParams.toString());
      }
      DeviceUtil.onConfigParamsLoaded();
      return;
    }
    catch (Throwable localThrowable)
    {
      // On a decode or parse failure the loaded hook is skipped and configParams is left
      // unchanged.
      DebugLog.logException("DCconfigParams init error , reason:" + localThrowable.getMessage(), localThrowable);
    }
  }
}
