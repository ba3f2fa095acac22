/*
 * Runnable that passes one update result first to the static OnlineConfig.callback and then to its
 * own listener, skipping whichever of the two is null.
 */
package com.dataeye.util;

import com.dataeye.ConfigParamsUpdateListener;

/** Hands an online config update to OnlineConfig's callback and to the caller's listener. */
public class ConfigUpdateRunnable implements Runnable
{
  private final boolean updated;
  private final ConfigParamsUpdateListener listener;

  public ConfigUpdateRunnable(boolean updated, ConfigParamsUpdateListener listener)
  {
    this.updated = updated;
    this.listener = listener;
  }

  public void run()
  {
    // The callback is read when the runnable runs, not when it is built, so a callback set in
    // between is the one that is called.
    if (OnlineConfig.callback != null)
      OnlineConfig.callback.onConfigParamsUpdate(updated);
    if (listener != null)
      listener.onUpdated(updated);
  }
}
