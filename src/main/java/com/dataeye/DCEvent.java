/*
 * Records an event only as one DebugLog line, holding its id and the params map's string form.
 */
package com.dataeye;

import com.dataeye.util.DebugLog;

import java.util.Map;

/**
 * Stand-in for DataEye's analytics collector (an outside analytics service): an event is not
 * sent anywhere, it is only recorded through DebugLog.
 */
public class DCEvent
{
  public static void onEvent(String eventId, Map params)
  {
    DebugLog.log("DCEvent " + eventId + " " + params);
  }
}
