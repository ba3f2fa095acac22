/*
 * Static readers of device, network and app facts, each returning a String. text() turns null into
 * "", and getNetworkType, getCarrier and getAppVersion also catch their failures and return "".
 * hasPermissions checks a whole list of permissions, and getAppVersion prefers a version stored in
 * PrefsStore over the package's own.
 */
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
  /**
   * Turns null from the Android getters into "", so callers of the methods that use it never
   * receive null.
   */
  private static String text(String value)
  {
    return value == null ? "" : value;
  }

  public static String getDeviceId(Context context)
  {
    return text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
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
    // Only the language code, e.g. "en", without the country.
    return Locale.getDefault().getLanguage();
  }

  public static String getCpuAbi()
  {
    // The first entry is the ABI the device prefers; an empty array gives "".
    return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
  }

  // width*height in pixels
  public static String getResolution(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // A 1080 by 2340 portrait screen gives "1080*2340"; width comes first, so the string follows
    // the current orientation.
    return metrics.widthPixels + "*" + metrics.heightPixels;
  }

  // The active network's type name (e.g. WIFI, MOBILE), "" when offline
  public static String getNetworkType(Context context)
  {
    try
    {
      NetworkInfo network = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      // A network that exists but is not connected also gives ""; the catch also covers a missing
      // network-state permission.
      return (network != null) && (network.isConnected()) ? text(network.getTypeName()) : "";
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public static String getTimeZone()
  {
    return TimeZone.getDefault().getID();
  }

  public static String getCarrier(Context context)
  {
    try
    {
      return text(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public static boolean hasPermissions(Context context, String[] permissions)
  {
    // Returns true only when every permission is granted; an empty array gives true.
    for (String permission : permissions)
      if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        return false;
    return true;
  }

  // Called after OnlineConfig has loaded (or found no) stored parameters
  public static void onConfigParamsLoaded()
  {
    DebugLog.log("DCconfigParams loaded: " + OnlineConfig.configParams);
  }

  // The version set through SdkInitializer.setVersion, else the package's versionName
  public static String getAppVersion(Context context)
  {
    // A non-empty stored "DC_APPVERSION" wins; otherwise the package's versionName is used, with a
    // null versionName or an unknown package giving "".
    String version = PrefsStore.getRawString("DC_APPVERSION", "");
    if (!TextUtils.isEmpty(version))
      return version;
    try
    {
      return text(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return "";
    }
  }
}
