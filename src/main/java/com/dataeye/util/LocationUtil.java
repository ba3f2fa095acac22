package com.dataeye.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last known location of any enabled provider, as { latitude, longitude }, or null. */
public class LocationUtil
{
  public static String[] getLocation(Context paramContext)
  {
    try
    {
      LocationManager localLocationManager = (LocationManager)paramContext.getSystemService(Context.LOCATION_SERVICE);
      for (String str : localLocationManager.getProviders(true))
      {
        Location localLocation = localLocationManager.getLastKnownLocation(str);
        if (localLocation != null)
          return new String[] { String.valueOf(localLocation.getLatitude()), String.valueOf(localLocation.getLongitude()) };
      }
    }
    catch (Exception localException)
    {
      DebugLog.logException("Get location error: " + localException.getMessage(), localException);
    }
    return null;
  }
}
