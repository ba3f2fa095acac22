package com.dataeye.util;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.entity.DeviceInfo;

import java.util.List;

public class SdkInitializer
{
  private static final String[] requiredPermissions;
  public static String appId = "";
  public static String channelId = "";
  public static DeviceInfo deviceInfo = null;
  public static boolean initialized = false;
  public static String version = "";

  static
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "android.permission.ACCESS_FINE_LOCATION";
    requiredPermissions = arrayOfString;
  }

  private static String readMetaData(Context paramContext, String paramString)
  {
    try
    {
      // 128 is PackageManager.GET_META_DATA. Without any meta-data the lookup throws and ends in
      // null, the same as a missing key. Non-string values such as numbers come back as their
      // trimmed toString.
      Object localObject = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128).metaData.get(paramString);
      if (localObject == null)
        return null;
      return localObject.toString().trim();
    }
    catch (Exception localException)
    {
      return null;
    }
  }

  public static void collectDeviceInfo(Context paramContext)
  {
    deviceInfo = new DeviceInfo();
    if (SdkSettings.disableDeviceIds)
    {
      deviceInfo.deviceId = "";
      deviceInfo.phoneId = "";
      deviceInfo.secondPhoneId = "";
    }
    else
    {
      deviceInfo.deviceId = DeviceUtil.getDeviceId(paramContext);
      List localList = PhoneIdUtil.getPhoneIds(paramContext);
      // A null list entry becomes the text "null" through the concatenation. The second id is
      // filled only when exactly two ids are returned.
      deviceInfo.phoneId = ((localList != null) && (localList.size() > 0)) ? "" + (String)localList.get(0) : "";
      deviceInfo.secondPhoneId = ((localList != null) && (localList.size() == 2)) ? "" + (String)localList.get(1) : "";
    }
    deviceInfo.sdkVersion = SdkContext.getSdkVersion();
    deviceInfo.osVersion = DeviceUtil.getOsVersion();
    deviceInfo.model = DeviceUtil.getModel();
    deviceInfo.brand = DeviceUtil.getBrand();
    deviceInfo.language = DeviceUtil.getLanguage();
    deviceInfo.cpuAbi = DeviceUtil.getCpuAbi();
    deviceInfo.resolution = DeviceUtil.getResolution(paramContext);
    deviceInfo.networkType = DeviceUtil.getNetworkType(paramContext);
    deviceInfo.timeZone = DeviceUtil.getTimeZone();
    deviceInfo.carrier = DeviceUtil.getCarrier(paramContext);
    // Location is only read when the location permission has been granted
    if ((DeviceUtil.hasPermissions(paramContext, requiredPermissions)) && (!"ADR".equals("U3D")))
    {
      String[] arrayOfString = LocationUtil.getLocation(paramContext);
      if (arrayOfString != null)
      {
        deviceInfo.latitude = arrayOfString[0];
        deviceInfo.longitude = arrayOfString[1];
      }
    }
  }

  public static void loadAppId(Context paramContext)
  {
    appId = readMetaData(paramContext, "DC_APPID");
  }

  public static void loadChannelId(Context paramContext)
  {
    String str = readMetaData(paramContext, "DC_CHANNEL");
    channelId = TextUtils.isEmpty(str) ? "" : str;
  }

  public static void init(Context paramContext, String paramString1, String paramString2)
  {
    // Explicit ids are applied only as a pair; one empty argument means both are ignored.
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2)))
    {
      appId = paramString1;
      channelId = paramString2;
    }
    // channelSource 1 or 2 overrides the channel with a value read by ChannelUtil; an empty result
    // keeps the current channel.
    if (SdkSettings.channelSource != 0)
    {
      String str = "";
      if (SdkSettings.channelSource == 2)
        str = ChannelUtil.readAltChannel(paramContext);
      else if (SdkSettings.channelSource == 1)
        str = ChannelUtil.readChannel(paramContext);
      if (!TextUtils.isEmpty(str))
        channelId = str;
    }
    if (TextUtils.isEmpty(appId))
    {
      // Reading the manifest channel here replaces any channel picked above, and sets it to ""
      // when the manifest has none.
      loadAppId(paramContext);
      loadChannelId(paramContext);
      if (TextUtils.isEmpty(appId))
      {
        initialized = false;
        DebugLog.debugLog("DataEye SDK init fail , Please check APPID in AndroidManifest.xml. ");
        return;
      }
      // A 32-character APPID is expected, but other lengths only log a warning.
      if (appId.length() != 32)
        DebugLog.debugLog("Warning: maybe APPID configuration error , please check it!");
    }
    if (TextUtils.isEmpty(channelId))
    {
      loadChannelId(paramContext);
      if (TextUtils.isEmpty(channelId))
      {
        initialized = false;
        DebugLog.debugLog("DataEye SDK init fail , Please check CHANNELID in AndroidManifest.xml. ");
        return;
      }
    }
    // initialized becomes true only after the init work is posted; either failure return above
    // leaves it false.
    WorkHandler.getHandler().post(new InitRunnable(paramContext));
    initialized = true;
    DebugLog.log("DCProject init successful!");
  }

  public static void setVersion(String paramString)
  {
    try
    {
      DebugLog.debugSelf("Invoke DCProject.setVersionFromUser setVersion = " + paramString);
      if (!TextUtils.isEmpty(paramString))
        PrefsStore.putRawString("DC_APPVERSION", paramString);
      // version comes from DeviceUtil, not from the argument. An empty argument keeps the stored
      // DC_APPVERSION.
      version = DeviceUtil.getAppVersion(SdkSettings.getContext());
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
