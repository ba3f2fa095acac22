/*
 * Walks the enabled location providers in the order LocationManager lists them and returns the
 * first one's last known fix as text, without asking for a new fix. It returns null when no
 * provider has a fix, or when reading fails, for example without the location permission; a
 * failure is logged first.
 */
package com.dataeye.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last known location of any enabled provider, as { latitude, longitude }, or null. */
public class LocationUtil
{
  public static String[] getLocation(Context context)
  {
    try
    {
      LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
      for (String provider : manager.getProviders(true))
      {
        Location location = manager.getLastKnownLocation(provider);
        if (location != null)
          return new String[] { String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()) };
      }
    }
    catch (Exception e)
    {
      DebugLog.logException("Get location error: " + e.getMessage(), e);
    }
    return null;
  }
}
