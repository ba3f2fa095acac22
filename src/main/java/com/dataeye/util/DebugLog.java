/*
 * Routes SDK diagnostics to logcat, to a file on external storage, or to an analytics event,
 * depending on static switches. checkTagFile sets fileLogEnabled from whether the marker file
 * exists, and a found marker also forces info and error output on. The other methods only read
 * these flags, so their file output depends on checkTagFile having run. Every file write goes
 * through writeLogToFile, which appends a timestamped line to that same marker file.
 * reportDebugEvent depends on eventEnabled alone.
 */
package com.dataeye.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dataeye.DCEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DebugLog
{
  public static boolean eventEnabled = true;
  public static boolean errorEnabled = false;
  public static boolean infoEnabled = false;
  private static boolean fileLogEnabled = false;

  /**
   * Joins args with separator and skips null entries after the first, but the first entry is
   * always appended. Example: join(",", "a", null, 3) gives "a,3", and no args gives "".
   */
  private static String join(String separator, Object... args)
  {
    if ((args == null) || (args.length == 0))
      return "";
    StringBuilder joined = new StringBuilder();
    joined.append(args[0]);
    for (int i = 1; ; i++)
    {
      if (i >= args.length)
        return joined.toString();
      if (args[i] != null)
      {
        joined.append(separator);
        joined.append(args[i].toString());
      }
    }
  }

  // File logging (and all log output) is switched on by a marker file in external storage
  public static void checkTagFile()
  {
    // Without a mounted external storage path there is no marker to look for, so file logging is
    // turned off.
    if (TextUtils.isEmpty(getExternalDir()))
    {
      fileLogEnabled = false;
      return;
    }
    if (new File(getExternalDir() + File.separator + "AbcDEfghijklmnopqrsTuvwxYz.tag").exists())
    {
      fileLogEnabled = true;
      // These flags only widen: if a later call finds the marker gone, only fileLogEnabled is
      // reset and info and error stay on.
      infoEnabled = (infoEnabled) || (fileLogEnabled);
      errorEnabled = (errorEnabled) || (fileLogEnabled);
      return;
    }
    fileLogEnabled = false;
  }

  /**
   * Both outputs are gated on fileLogEnabled, so nothing is emitted without the marker file.
   */
  public static void debugSelf(String message)
  {
    if (fileLogEnabled)
      Log.e("DESelf_Tag", message + " ");
    if (fileLogEnabled)
      writeLogLine("DESelf_Tag", message + " ");
  }

  public static void debugLog(String message)
  {
    error("DCLOG", message, null);
  }

  public static void error(String tag, String message, Throwable throwable)
  {
    // Logcat output always uses the DCLOG tag, while the file line carries the given tag.
    if (errorEnabled)
      Log.e("DCLOG", message, throwable);
    if (fileLogEnabled)
      writeLogToFile(tag, message, throwable);
  }

  private static String getExternalDir()
  {
    File dir = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      dir = Environment.getExternalStorageDirectory();
    if (dir != null)
      return dir.toString();
    return "";
  }

  public static void info(String tag, String message)
  {
    if (infoEnabled)
      Log.i(tag, message);
    if (fileLogEnabled)
      writeLogLine(tag, message);
  }

  public static void log(String message)
  {
    info("DCLOG", message);
  }

  public static void logError(String message, Throwable throwable)
  {
    error("DCLOG", message, throwable);
  }

  public static void logException(String message, Throwable throwable)
  {
    if (fileLogEnabled)
      Log.e("DESelf_Tag", message + "\n", throwable);
    if (fileLogEnabled)
      writeLogToFile("DESelf_Tag", message + "\n", throwable);
  }

  /**
   * Sends clz, method, failReason and the comma-joined args as the _DESelf_Debug event through
   * DCEvent. Nothing is sent when eventEnabled is false.
   */
  public static void reportDebugEvent(String clazz, String method, String failReason, Object... args)
  {
    if (!eventEnabled)
      return;
    HashMap<String, String> event = new HashMap<>();
    event.put("clz", clazz);
    event.put("method", method);
    event.put("failReason", failReason);
    event.put("args", join(",", args));
    DCEvent.onEvent("_DESelf_Debug", event);
  }

  private static void writeLogLine(String tag, String message)
  {
    writeLogToFile(tag, message, null);
  }

  private static void writeLogToFile(String tag, String message, Throwable throwable)
  {
    String dir = getExternalDir();
    if (TextUtils.isEmpty(dir))
      return;
    // Each entry is the timestamp, four spaces, the tag, four spaces, the message and a newline. A
    // throwable adds "StackTrace:" and its printed trace.
    String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA).format(new Date());
    StringBuffer line = new StringBuffer();
    line.append(time);
    line.append("    ");
    line.append(tag);
    line.append("    ");
    line.append(message);
    line.append("\n");
    if (throwable != null)
    {
      StringWriter trace = new StringWriter();
      throwable.printStackTrace(new PrintWriter(trace));
      line.append("StackTrace:");
      line.append(trace.getBuffer());
      line.append("\n");
    }
    FileWriter writer = null;
    try
    {
      String path = dir + File.separator + "AbcDEfghijklmnopqrsTuvwxYz.tag";
      // Opened in append mode, so entries accumulate across calls. Write errors are swallowed and
      // do not reach the logging caller.
      writer = new FileWriter(path, true);
      writer.write(line.toString());
      writer.close();
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }
}
