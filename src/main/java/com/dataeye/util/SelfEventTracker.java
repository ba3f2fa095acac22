/*
 * Sends an SDK event by its id, with an empty parameter map, through DCEvent.
 */
package com.dataeye.util;

import com.dataeye.DCEvent;

import java.util.HashMap;

/** The SDK's own events (about itself), sent like any other event. */
public class SelfEventTracker
{
  public static void onEvent(String eventId)
  {
    DCEvent.onEvent(eventId, new HashMap());
  }
}
