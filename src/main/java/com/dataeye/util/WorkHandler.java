/*
 * Lazily starts one named HandlerThread and hands out a Handler on its looper.
 */
package com.dataeye.util;

import android.os.Handler;
import android.os.HandlerThread;

/** The SDK's one background thread; work posted here runs in order off the main thread. */
public class WorkHandler
{
  private static HandlerThread thread = null;
  private static Handler handler = null;

  public static synchronized Handler getHandler()
  {
    // A thread that has quit or died is replaced by a new one with a new handler, so callers
    // should fetch the handler each time rather than keep it; synchronized makes concurrent first
    // calls share one thread.
    if ((thread == null) || (!thread.isAlive()))
    {
      thread = new HandlerThread("DataEye");
      thread.start();
      handler = new Handler(thread.getLooper());
    }
    return handler;
  }
}
