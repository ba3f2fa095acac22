/*
 * Callback interface with one method, called by ConfigUpdateRunnable after the registered
 * callback.
 */
package com.dataeye;

/** Told when an online config update has been handled; true when the config changed. */
public interface ConfigParamsUpdateListener
{
  void onUpdated(boolean updated);
}
