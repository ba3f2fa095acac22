/*
 * Collects device ids from TelephonyManager. On Android 6.0 and later it asks each of the
 * getPhoneCount slots by index; before that it reads the single id. Null or empty ids are skipped.
 * It always returns a list, possibly empty, and when a read throws it returns the ids gathered so
 * far.
 */
package com.dataeye.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The phone's device ids (IMEI/MEID), one per SIM slot that has one. */
public class PhoneIdUtil
{
  public static List<String> getPhoneIds(Context context)
  {
    List<String> ids = new ArrayList<String>();
    try
    {
      TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      // A slot count of zero leaves the list empty.
      int slots = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? telephony.getPhoneCount() : 1;
      for (int i = 0; i < slots; i++)
      {
        String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? telephony.getDeviceId(i) : telephony.getDeviceId();
        if (!TextUtils.isEmpty(id))
          ids.add(id);
      }
    }
    catch (Exception e)
    {
      // Without the phone-state permission (or any for apps on Android 10+) no id can be read
      DebugLog.logException("Get phone ids error: " + e.getMessage(), e);
    }
    return ids;
  }
}
