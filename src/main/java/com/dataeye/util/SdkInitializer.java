/*
 * Resolves the app id and channel for the SDK, gathers a device profile, and starts background
 * initialization. init takes explicit values first and may override the channel through
 * ChannelUtil according to SdkSettings.channelSource. Anything still empty falls back to the
 * DC_APPID and DC_CHANNEL manifest meta-data. Only when both values end up non-empty does init
 * post InitRunnable and set initialized; otherwise it logs and returns with initialized false.
 * collectDeviceInfo fills the static deviceInfo.
 */
package com.dataeye.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dataeye.entity.DeviceInfo;

import java.util.List;

public class SdkInitializer
{
  private static final String[] requiredPermissions = { Manifest.permission.ACCESS_FINE_LOCATION };
  public static String appId = "";
  public static String channelId = "";
  public static DeviceInfo deviceInfo = null;
  public static boolean initialized = false;
  public static String version = "";

  private static String readMetaData(Context context, String key)
  {
    try
    {
      // Without any meta-data the lookup throws and ends in null, the same as a missing key.
      // Non-string values such as numbers come back as their trimmed toString.
      Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
      if (value == null)
        return null;
      return value.toString().trim();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static void collectDeviceInfo(Context context)
  {
    // Each call replaces deviceInfo with a new object. The identifier fields become empty strings
    // when SdkSettings.disableDeviceIds is set.
    deviceInfo = new DeviceInfo();
    if (SdkSettings.disableDeviceIds)
    {
      deviceInfo.deviceId = "";
      deviceInfo.phoneId = "";
      deviceInfo.secondPhoneId = "";
    }
    else
    {
      deviceInfo.deviceId = DeviceUtil.getDeviceId(context);
      List<String> phoneIds = PhoneIdUtil.getPhoneIds(context);
      // phoneId takes the first phone id when any exist. secondPhoneId is set only when exactly
      // two are returned, so a list of three leaves it empty.
      deviceInfo.phoneId = ((phoneIds != null) && (phoneIds.size() > 0)) ? "" + phoneIds.get(0) : "";
      deviceInfo.secondPhoneId = ((phoneIds != null) && (phoneIds.size() == 2)) ? "" + phoneIds.get(1) : "";
    }
    deviceInfo.sdkVersion = SdkContext.getSdkVersion();
    deviceInfo.osVersion = DeviceUtil.getOsVersion();
    deviceInfo.model = DeviceUtil.getModel();
    deviceInfo.brand = DeviceUtil.getBrand();
    deviceInfo.language = DeviceUtil.getLanguage();
    deviceInfo.cpuAbi = DeviceUtil.getCpuAbi();
    deviceInfo.resolution = DeviceUtil.getResolution(context);
    deviceInfo.networkType = DeviceUtil.getNetworkType(context);
    deviceInfo.timeZone = DeviceUtil.getTimeZone();
    deviceInfo.carrier = DeviceUtil.getCarrier(context);
    // Location is only read when the location permission has been granted
    if (DeviceUtil.hasPermissions(context, requiredPermissions))
    {
      String[] location = LocationUtil.getLocation(context);
      if (location != null)
      {
        deviceInfo.latitude = location[0];
        deviceInfo.longitude = location[1];
      }
    }
  }

  public static void loadAppId(Context context)
  {
    appId = readMetaData(context, "DC_APPID");
  }

  public static void loadChannelId(Context context)
  {
    String channel = readMetaData(context, "DC_CHANNEL");
    channelId = TextUtils.isEmpty(channel) ? "" : channel;
  }

  public static void init(Context context, String id, String channel)
  {
    // Explicit values are taken only as a pair. If either is empty, both are ignored and left to
    // the later steps.
    if ((!TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(channel)))
    {
      appId = id;
      channelId = channel;
    }
    // Source 2 and source 1 select the two ChannelUtil readers, and a non-empty result overrides
    // any channel set so far. Any other nonzero value leaves the channel unchanged.
    if (SdkSettings.channelSource != 0)
    {
      String source = "";
      if (SdkSettings.channelSource == 2)
        source = ChannelUtil.readAltChannel(context);
      else if (SdkSettings.channelSource == 1)
        source = ChannelUtil.readChannel(context);
      if (!TextUtils.isEmpty(source))
        channelId = source;
    }
    if (TextUtils.isEmpty(appId))
    {
      loadAppId(context);
      // This replaces any channel already set, including one from ChannelUtil, with the meta-data
      // value or "". The channel check below then sees that result.
      loadChannelId(context);
      if (TextUtils.isEmpty(appId))
      {
        initialized = false;
        DebugLog.debugLog("DataEye SDK init fail , Please check APPID in AndroidManifest.xml. ");
        return;
      }
      // An app id whose length is not 32 only logs a warning, and init continues.
      if (appId.length() != 32)
        DebugLog.debugLog("Warning: maybe APPID configuration error , please check it!");
    }
    if (TextUtils.isEmpty(channelId))
    {
      loadChannelId(context);
      if (TextUtils.isEmpty(channelId))
      {
        initialized = false;
        DebugLog.debugLog("DataEye SDK init fail , Please check CHANNELID in AndroidManifest.xml. ");
        return;
      }
    }
    WorkHandler.getHandler().post(new InitRunnable(context));
    initialized = true;
    DebugLog.log("DCProject init successful!");
  }

  /**
   * Stores a non-empty appVersion under DC_APPVERSION, then refreshes version from
   * DeviceUtil.getAppVersion. An empty argument skips only the store.
   */
  public static void setVersion(String appVersion)
  {
    try
    {
      DebugLog.debugSelf("Invoke DCProject.setVersionFromUser setVersion = " + appVersion);
      if (!TextUtils.isEmpty(appVersion))
        PrefsStore.putRawString("DC_APPVERSION", appVersion);
      version = DeviceUtil.getAppVersion(SdkSettings.getContext());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
