/*
 * Checks that DebugLog's output is switched on by a marker file in external storage. checkTagFile
 * sets the info and error flags from whether the file exists. File lines are appended to the
 * marker only while the file exists. setUp mounts storage, deletes the marker and clears the
 * flags, so each test starts with logging off.
 */
package com.dataeye.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest
{
  private File marker;

  @Before
  public void setUp()
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    marker = new File(Environment.getExternalStorageDirectory(), "AbcDEfghijklmnopqrsTuvwxYz.tag");
    marker.delete();
    DebugLog.infoEnabled = false;
    DebugLog.errorEnabled = false;
    // eventEnabled stays true, so in the first test only the missing marker keeps reportDebugEvent
    // silent.
    DebugLog.eventEnabled = true;
    DebugLog.checkTagFile();
  }

  private boolean logged(String tag, String text)
  {
    // Matches on a substring of any message logged under the tag.
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
  }

  @Test
  public void withoutMarkerFileNothingIsWritten()
  {
    DebugLog.log("plain line");
    DebugLog.debugSelf("self line");
    DebugLog.logError("error line", new RuntimeException());
    DebugLog.reportDebugEvent("Clz", "m", "why", "a");
    // None of the calls creates the marker file.
    assertFalse(marker.exists());
    assertTrue(ShadowLog.getLogsForTag("DCLOG").isEmpty());
    assertTrue(ShadowLog.getLogsForTag("DESelf_Tag").isEmpty());
  }

  @Test
  public void markerFileTurnsOnLogsAndFileLines() throws Exception
  {
    marker.createNewFile();
    DebugLog.checkTagFile();
    assertTrue(DebugLog.infoEnabled && DebugLog.errorEnabled);

    DebugLog.info("T", "hello");
    DebugLog.reportDebugEvent("Clz", "m", "why", "a", null, "b");
    String text = new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8);
    // Each file line holds four spaces, the tag, four more spaces, the message and a newline.
    assertTrue(text.contains("    T    hello\n"));
    assertTrue(text.contains("_DESelf_Debug"));
    // The null argument is left out, so a, null, b becomes "a,b".
    assertTrue(text.contains("args=a,b"));
    assertTrue(logged("T", "hello"));

    DebugLog.eventEnabled = false;
    DebugLog.reportDebugEvent("Clz", "m", "off");
    // With eventEnabled off, no DCLOG line carries the failure reason.
    assertFalse(logged("DCLOG", "failReason=off"));

    // removing the marker stops file lines but leaves logcat output on
    marker.delete();
    // After the file is deleted the flags stay on, so logcat still gets lines, but no file is
    // created again.
    DebugLog.checkTagFile();
    DebugLog.info("T", "after");
    assertFalse(marker.exists());
    assertTrue(logged("T", "after"));
  }
}
