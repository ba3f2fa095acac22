package com.dataeye.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{
  /**
   * Example: init(context, "abc") opens "dc.abc.preferences", while "dc.preferences" is shared by
   * all ids.
   */
  public static String appPrefsNameFormat = "dc.%1$s.preferences";
  private static SharedPreferences appPrefs = null;
  private static SharedPreferences commonPrefs = null;
  public static String defaultPrefsName = "dc.preferences";

  /**
   * Value accessors prefix the key with SdkContext.getKeyPrefix() and "_", while the Raw accessors
   * use the key as given, so the two sets never see each other's entries.
   */
  public static long getLongValue(String paramString, long paramLong)
  {
    return getRawLong(SdkContext.getKeyPrefix() + "_" + paramString, paramLong);
  }

  public static String getStringValue(String paramString1, String paramString2)
  {
    return getRawString(SdkContext.getKeyPrefix() + "_" + paramString1, paramString2);
  }

  public static void init(Context paramContext, String paramString)
  {
    // Mode 0 is Context.MODE_PRIVATE.
    commonPrefs = paramContext.getApplicationContext().getSharedPreferences(defaultPrefsName, 0);
    appPrefs = paramContext.getApplicationContext().getSharedPreferences(String.format(appPrefsNameFormat, new Object[] { paramString }), 0);
  }

  /**
   * Before init every read returns its default, writes are dropped and removals report false.
   */
  public static boolean removeRawKey(String paramString)
  {
    boolean bool = false;
    if (appPrefs != null)
      bool = appPrefs.edit().remove(paramString).commit();
    return bool;
  }

  public static boolean removeValue(String paramString)
  {
    boolean bool = false;
    if (appPrefs != null)
      bool = appPrefs.edit().remove(SdkContext.getKeyPrefix() + "_" + paramString).commit();
    return bool;
  }

  public static void putLongValue(String paramString, long paramLong)
  {
    putRawLong(SdkContext.getKeyPrefix() + "_" + paramString, paramLong);
  }

  public static void putStringValue(String paramString1, String paramString2)
  {
    putRawString(SdkContext.getKeyPrefix() + "_" + paramString1, paramString2);
  }

  public static long getRawLong(String paramString, long paramLong)
  {
    long l = paramLong;
    if (appPrefs != null)
      l = appPrefs.getLong(paramString, paramLong);
    return l;
  }

  public static String getRawString(String paramString1, String paramString2)
  {
    try
    {
      String str = paramString2;
      if (appPrefs != null)
        str = appPrefs.getString(paramString1, paramString2);
      return str;
    }
    catch (Exception paramString3)
    {
      // A stored value of another type makes getString throw, so the default is returned instead.
      DebugLog.logException("Get SharedPreferences Info , error" + paramString3.getMessage(), paramString3);
    }
    return paramString2;
  }

  public static String getCommonString(String paramString1, String paramString2)
  {
    try
    {
      String str = paramString2;
      if (commonPrefs != null)
        str = commonPrefs.getString(paramString1, paramString2);
      return str;
    }
    catch (Exception paramString3)
    {
      DebugLog.logException("Get SharedPreferences Info , error" + paramString3.getMessage(), paramString3);
    }
    return paramString2;
  }

  public static void putRawLong(String paramString, long paramLong)
  {
    if (appPrefs != null)
    {
      SharedPreferences.Editor localEditor = appPrefs.edit();
      localEditor.putLong(paramString, paramLong);
      // commit writes synchronously on the calling thread.
      localEditor.commit();
    }
  }

  public static void putRawString(String paramString1, String paramString2)
  {
    if (appPrefs != null)
    {
      SharedPreferences.Editor localEditor = appPrefs.edit();
      localEditor.putString(paramString1, paramString2);
      localEditor.commit();
    }
  }

  public static void putCommonString(String paramString1, String paramString2)
  {
    if (commonPrefs != null)
    {
      SharedPreferences.Editor localEditor = commonPrefs.edit();
      localEditor.putString(paramString1, paramString2);
      localEditor.commit();
    }
  }
}
