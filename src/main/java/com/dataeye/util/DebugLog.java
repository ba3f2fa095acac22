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
   * Joins with the separator. The first element is appended even when null (as "null"), but later
   * nulls are skipped. Example: join(",", "a", null, "b") gives "a,b"; join(",", null, "b") gives
   * "null,b".
   */
  private static String join(String paramString, Object... paramArrayOfObject)
  {
    if ((paramArrayOfObject == null) || (paramArrayOfObject.length == 0))
      return "";
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(paramArrayOfObject[0]);
    for (int i = 1; ; i++)
    {
      if (i >= paramArrayOfObject.length)
        return localStringBuilder.toString();
      if (paramArrayOfObject[i] != null)
      {
        localStringBuilder.append(paramString);
        localStringBuilder.append(paramArrayOfObject[i].toString());
      }
    }
  }

  // File logging (and all log output) is switched on by a marker file in external storage
  public static void checkTagFile()
  {
    if (TextUtils.isEmpty(getExternalDir()))
    {
      fileLogEnabled = false;
      return;
    }
    // The marker file only ever raises info and error logging. Removing it later clears file
    // logging but leaves those two on for the rest of the process.
    if (new File(new StringBuilder(String.valueOf(getExternalDir())).append(File.separator).append("AbcDEfghijklmnopqrsTuvwxYz.tag").toString()).exists())
    {
      fileLogEnabled = true;
      infoEnabled = (infoEnabled) || (fileLogEnabled);
      errorEnabled = (errorEnabled) || (fileLogEnabled);
      return;
    }
    fileLogEnabled = false;
  }

  /**
   * Both outputs here depend only on the marker file, not on infoEnabled or errorEnabled.
   */
  public static void debugSelf(String paramString)
  {
    if (fileLogEnabled)
      Log.e("DESelf_Tag", paramString + " " + "");
    if (fileLogEnabled)
      writeLogLine("DESelf_Tag", paramString + " " + "");
  }

  public static void debugLog(String paramString)
  {
    error("DCLOG", paramString, null);
  }

  public static void error(String paramString1, String paramString2, Throwable paramThrowable)
  {
    // Logcat always uses the DCLOG tag here; the caller's tag only reaches the file.
    if (errorEnabled)
      Log.e("DCLOG", paramString2, paramThrowable);
    if (fileLogEnabled)
      writeLogToFile(paramString1, paramString2, paramThrowable);
  }

  private static String getExternalDir()
  {
    Object localObject = null;
    // Without mounted external storage the empty result turns file logging off and skips file
    // writes.
    if (Environment.getExternalStorageState().equals("mounted"))
      localObject = Environment.getExternalStorageDirectory();
    if (localObject != null)
      return localObject.toString();
    return "";
  }

  public static void info(String paramString1, String paramString2)
  {
    if (infoEnabled)
      Log.i(paramString1, paramString2);
    if (fileLogEnabled)
      writeLogLine(paramString1, paramString2);
  }

  public static void log(String paramString)
  {
    info("DCLOG", paramString);
  }

  public static void logError(String paramString, Throwable paramThrowable)
  {
    error("DCLOG", paramString, paramThrowable);
  }

  public static void logException(String paramString, Throwable paramThrowable)
  {
    // Like debugSelf, this ignores errorEnabled and prints only when the marker file was present.
    if (fileLogEnabled)
      Log.e("DESelf_Tag", paramString + "\n" + "", paramThrowable);
    if (fileLogEnabled)
      writeLogToFile("DESelf_Tag", paramString + "\n" + "", paramThrowable);
  }

  public static void reportDebugEvent(String paramString1, String paramString2, String paramString3, Object... paramArrayOfObject)
  {
    // eventEnabled starts true, so debug events are sent unless it is turned off.
    if (!eventEnabled)
      return;
    HashMap localHashMap = new HashMap();
    localHashMap.put("clz", paramString1);
    localHashMap.put("method", paramString2);
    localHashMap.put("failReason", paramString3);
    localHashMap.put("args", join(",", paramArrayOfObject));
    DCEvent.onEvent("_DESelf_Debug", localHashMap);
  }

  private static void writeLogLine(String paramString1, String paramString2)
  {
    writeLogToFile(paramString1, paramString2, null);
  }

  /**
   * Lines are appended to the marker file itself. Write and close errors are swallowed, so a
   * failed write loses the line silently.
   */
  private static void writeLogToFile(String paramString1, String paramString2, Throwable paramThrowable)
  {
    String str1 = getExternalDir();
    if (TextUtils.isEmpty(str1))
      return;
    String str2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA).format(new Date());
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(str2);
    localStringBuffer.append("    ");
    localStringBuffer.append(paramString1);
    localStringBuffer.append("    ");
    localStringBuffer.append(paramString2);
    localStringBuffer.append("\n");
    if (paramThrowable != null)
    {
      new StringBuffer();
      StringWriter localStringWriter = new StringWriter();
      paramThrowable.printStackTrace(new PrintWriter(localStringWriter));
      StringBuffer localTrace = localStringWriter.getBuffer();
      localStringBuffer.append("StackTrace:");
      localStringBuffer.append(localTrace);
      localStringBuffer.append("\n");
    }
    FileWriter localFileWriter = null;
    try
    {
      String str3 = new StringBuilder(String.valueOf(str1)).append(File.separator).append("AbcDEfghijklmnopqrsTuvwxYz.tag").toString();
      localFileWriter = new FileWriter(str3, true);
      localFileWriter.write(localStringBuffer.toString());
      localFileWriter.close();
    }
    catch (Exception localException)
    {
    }
    finally
    {
      // The writer may already be closed by the try block; closing a FileWriter a second time has
      // no effect.
      if (localFileWriter != null)
      {
        try
        {
          localFileWriter.close();
        }
        catch (Exception localCloseException)
        {
        }
      }
    }
  }
}
