/*
 * Wraps two SharedPreferences files: a shared one named dc.preferences and a per-app one whose
 * name embeds the app id. init must run first. Until then every read returns its default, and
 * every write or remove is skipped. The Value methods put SdkContext.getKeyPrefix() and an
 * underscore in front of the key, while the Raw methods use the key as given. The same logical key
 * is therefore stored under two different names, depending on which family is used.
 */
package com.dataeye.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{
  /**
   * %1$s is replaced by the app id, so id "abc" gives dc.abc.preferences.
   */
  public static String appPrefsNameFormat = "dc.%1$s.preferences";
  private static SharedPreferences appPrefs = null;
  private static SharedPreferences commonPrefs = null;
  public static String defaultPrefsName = "dc.preferences";

  public static long getLongValue(String key, long defValue)
  {
    return getRawLong(SdkContext.getKeyPrefix() + "_" + key, defValue);
  }

  public static String getStringValue(String key, String defValue)
  {
    return getRawString(SdkContext.getKeyPrefix() + "_" + key, defValue);
  }

  public static void init(Context context, String appId)
  {
    commonPrefs = context.getApplicationContext().getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
    appPrefs = context.getApplicationContext().getSharedPreferences(String.format(appPrefsNameFormat, appId), Context.MODE_PRIVATE);
  }

  public static boolean removeRawKey(String key)
  {
    boolean removed = false;
    if (appPrefs != null)
      removed = appPrefs.edit().remove(key).commit();
    return removed;
  }

  /**
   * Removes the prefixed form of the key and returns the commit result, which is false when init
   * has not run.
   */
  public static boolean removeValue(String key)
  {
    boolean removed = false;
    if (appPrefs != null)
      removed = appPrefs.edit().remove(SdkContext.getKeyPrefix() + "_" + key).commit();
    return removed;
  }

  public static void putLongValue(String key, long value)
  {
    putRawLong(SdkContext.getKeyPrefix() + "_" + key, value);
  }

  public static void putStringValue(String key, String value)
  {
    putRawString(SdkContext.getKeyPrefix() + "_" + key, value);
  }

  public static long getRawLong(String key, long defValue)
  {
    long value = defValue;
    if (appPrefs != null)
      value = appPrefs.getLong(key, defValue);
    return value;
  }

  public static String getRawString(String key, String defValue)
  {
    // Read errors, such as a non-string value stored under the key, are logged and become
    // defValue.
    try
    {
      String value = defValue;
      if (appPrefs != null)
        value = appPrefs.getString(key, defValue);
      return value;
    }
    catch (Exception e)
    {
      DebugLog.logException("Get SharedPreferences Info , error" + e.getMessage(), e);
    }
    return defValue;
  }

  public static String getCommonString(String key, String defValue)
  {
    try
    {
      String value = defValue;
      if (commonPrefs != null)
        value = commonPrefs.getString(key, defValue);
      return value;
    }
    catch (Exception e)
    {
      DebugLog.logException("Get SharedPreferences Info , error" + e.getMessage(), e);
    }
    return defValue;
  }

  public static void putRawLong(String key, long value)
  {
    if (appPrefs != null)
    {
      SharedPreferences.Editor editor = appPrefs.edit();
      editor.putLong(key, value);
      // commit writes synchronously on the calling thread, and its result is ignored.
      editor.commit();
    }
  }

  public static void putRawString(String key, String value)
  {
    if (appPrefs != null)
    {
      SharedPreferences.Editor editor = appPrefs.edit();
      editor.putString(key, value);
      editor.commit();
    }
  }

  public static void putCommonString(String key, String value)
  {
    if (commonPrefs != null)
    {
      SharedPreferences.Editor editor = commonPrefs.edit();
      editor.putString(key, value);
      editor.commit();
    }
  }
}
