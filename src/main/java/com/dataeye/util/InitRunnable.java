/*
 * Keeps the application context when built. When run, it checks DebugLog's tag file, sets up
 * PrefsStore for SdkInitializer.appId, collects device facts and loads the online config, in that
 * order. appId is read at run time, so it must be set before the work runs.
 */
package com.dataeye.util;

import android.content.Context;

/** The init work SdkInitializer posts once the app id and channel are known. */
public class InitRunnable implements Runnable
{
  private final Context context;

  public InitRunnable(Context context)
  {
    this.context = context.getApplicationContext();
    SdkSettings.context = context;
  }

  public void run()
  {
    DebugLog.checkTagFile();
    // The store is set up before the device and config steps, so anything after this that reads
    // PrefsStore finds it ready.
    PrefsStore.init(context, SdkInitializer.appId);
    SdkInitializer.collectDeviceInfo(context);
    OnlineConfig.loadConfigParams();
  }
}
