package com.dataeye.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/** Device and app facts read from the Android APIs; "" where a value can't be read. */
public class DeviceUtil
{
  private static String text(String paramString)
  {
    return paramString == null ? "" : paramString;
  }

  public static String getDeviceId(Context paramContext)
  {
    return text(Settings.Secure.getString(paramContext.getContentResolver(), Settings.Secure.ANDROID_ID));
  }

  public static String getOsVersion()
  {
    return text(Build.VERSION.RELEASE);
  }

  public static String getModel()
  {
    return text(Build.MODEL);
  }

  public static String getBrand()
  {
    return text(Build.BRAND);
  }

  public static String getLanguage()
  {
    return Locale.getDefault().getLanguage();
  }

  public static String getCpuAbi()
  {
    return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
  }

  // width*height in pixels
  public static String getResolution(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
    return localDisplayMetrics.widthPixels + "*" + localDisplayMetrics.heightPixels;
  }

  // The active network's type name (e.g. WIFI, MOBILE), "" when offline
  public static String getNetworkType(Context paramContext)
  {
    try
    {
      NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      return (localNetworkInfo != null) && (localNetworkInfo.isConnected()) ? text(localNetworkInfo.getTypeName()) : "";
    }
    catch (Exception localException)
    {
      return "";
    }
  }

  public static String getTimeZone()
  {
    return TimeZone.getDefault().getID();
  }

  public static String getCarrier(Context paramContext)
  {
    try
    {
      return text(((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
    }
    catch (Exception localException)
    {
      return "";
    }
  }

  public static boolean hasPermissions(Context paramContext, String[] paramArrayOfString)
  {
    for (String str : paramArrayOfString)
      if (paramContext.checkCallingOrSelfPermission(str) != PackageManager.PERMISSION_GRANTED)
        return false;
    return true;
  }

  // Called after OnlineConfig has loaded (or found no) stored parameters
  public static void onConfigParamsLoaded()
  {
    DebugLog.log("DCconfigParams loaded: " + OnlineConfig.configParams);
  }

  // The version set through SdkInitializer.setVersion, else the package's versionName
  public static String getAppVersion(Context paramContext)
  {
    String str = PrefsStore.getRawString("DC_APPVERSION", "");
    if (!TextUtils.isEmpty(str))
      return str;
    try
    {
      return text(paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionName);
    }
    catch (PackageManager.NameNotFoundException localException)
    {
      return "";
    }
  }
}
