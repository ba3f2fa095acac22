/*
 * Callback interface that ConfigUpdateRunnable calls before the caller's listener.
 */
package com.dataeye.util;

/** Set through OnlineConfig.setCallback; told of every online config update. */
public interface ConfigParamsCallback
{
  void onConfigParamsUpdate(boolean updated);
}
