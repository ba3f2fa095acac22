/*
 * Static switches read across the SDK, plus the context that InitRunnable sets.
 */
package com.dataeye.util;

import android.content.Context;

/** The SDK's switches, and the application context that the init work keeps. */
public class SdkSettings
{
  public static boolean selfTrackEnabled = false;
  public static boolean disableDeviceIds = false;
  // 0: the channel from init or the manifest; 1: ChannelUtil.readChannel; 2: ChannelUtil.readAltChannel
  public static int channelSource = 0;
  /**
   * Package-private, so only code in this package sets it; getContext returns null until an
   * InitRunnable has been built.
   */
  static Context context = null;

  public static Context getContext()
  {
    return context;
  }
}
