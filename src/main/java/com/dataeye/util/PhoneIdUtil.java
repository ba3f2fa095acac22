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
  public static List<String> getPhoneIds(Context paramContext)
  {
    List<String> localList = new ArrayList<String>();
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
      int j = Build.VERSION.SDK_INT >= 23 ? localTelephonyManager.getPhoneCount() : 1;
      for (int i = 0; i < j; i++)
      {
        String str = Build.VERSION.SDK_INT >= 23 ? localTelephonyManager.getDeviceId(i) : localTelephonyManager.getDeviceId();
        if (!TextUtils.isEmpty(str))
          localList.add(str);
      }
    }
    catch (Exception localException)
    {
      // Without the phone-state permission (or any for apps on Android 10+) no id can be read
      DebugLog.logException("Get phone ids error: " + localException.getMessage(), localException);
    }
    return localList;
  }
}
