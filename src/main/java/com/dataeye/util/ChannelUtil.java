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
  private static String firstLine(InputStream paramInputStream) throws Exception
  {
    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(paramInputStream, "UTF-8"));
    try
    {
      String str = localBufferedReader.readLine();
      return str == null ? "" : str.trim();
    }
    finally
    {
      localBufferedReader.close();
    }
  }

  // channelSource 1: the file assets/DC_CHANNEL
  public static String readChannel(Context paramContext)
  {
    try
    {
      return firstLine(paramContext.getAssets().open("DC_CHANNEL"));
    }
    catch (Exception localException)
    {
      return "";
    }
  }

  // channelSource 2: the entry META-INF/DC_CHANNEL of the installed APK itself (an entry there can
  // be added after signing without changing the package's code)
  public static String readAltChannel(Context paramContext)
  {
    try
    {
      ZipFile localZipFile = new ZipFile(paramContext.getApplicationInfo().sourceDir);
      try
      {
        ZipEntry localZipEntry = localZipFile.getEntry("META-INF/DC_CHANNEL");
        return localZipEntry == null ? "" : firstLine(localZipFile.getInputStream(localZipEntry));
      }
      finally
      {
        localZipFile.close();
      }
    }
    catch (Exception localException)
    {
      return "";
    }
  }
}
