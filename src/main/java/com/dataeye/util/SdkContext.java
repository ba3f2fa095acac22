/*
 * Fixed key prefix and version strings for this SDK build.
 */
package com.dataeye.util;

/** Constants of this SDK build. */
public class SdkContext
{
  public static String getKeyPrefix()
  {
    return "DC";
  }

  public static String getSdkVersion()
  {
    return "1.0.0";
  }
}
