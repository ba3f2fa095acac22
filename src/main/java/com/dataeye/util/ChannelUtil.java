/*
 * Reads a channel name from one of two places: the app's assets or an entry inside the installed
 * APK. Both readers return the trimmed first line of that file through firstLine, and they turn
 * any failure, a missing file included, into "".
 */
package com.dataeye.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The channel written into the package by a channel build, read as the first line of a file
 * named DC_CHANNEL; "" when there is none.
 */
public class ChannelUtil
{
  /**
   * Closing the reader also closes the stream passed in; an empty file yields "".
   */
  private static String firstLine(InputStream in) throws Exception
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    try
    {
      String line = reader.readLine();
      return line == null ? "" : line.trim();
    }
    finally
    {
      reader.close();
    }
  }

  // channelSource 1: the file assets/DC_CHANNEL
  public static String readChannel(Context context)
  {
    try
    {
      return firstLine(context.getAssets().open("DC_CHANNEL"));
    }
    catch (Exception e)
    {
      return "";
    }
  }

  // channelSource 2: the entry META-INF/DC_CHANNEL of the installed APK itself (an entry there can
  // be added after signing without changing the package's code)
  public static String readAltChannel(Context context)
  {
    try
    {
      // sourceDir is the path of the installed base APK, opened as a zip; the finally block closes
      // it after the entry's stream has been read and closed.
      ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
      try
      {
        ZipEntry entry = apk.getEntry("META-INF/DC_CHANNEL");
        return entry == null ? "" : firstLine(apk.getInputStream(entry));
      }
      finally
      {
        apk.close();
      }
    }
    catch (Exception e)
    {
      return "";
    }
  }
}
