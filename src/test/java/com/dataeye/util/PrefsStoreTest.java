/*
 * Shows that PrefsStore keeps value keys and raw keys apart: the same name "k" holds a different
 * string in each, a long written as a value cannot be read as a raw long, and removing one kind of
 * key leaves the other.
 */
package com.dataeye.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest
{
  @Test
  public void valueAndRawKeysAreSeparate()
  {
    PrefsStore.init(RuntimeEnvironment.getApplication(), "app");
    PrefsStore.putStringValue("k", "value");
    PrefsStore.putRawString("k", "raw");
    PrefsStore.putLongValue("n", 5L);
    assertEquals("value", PrefsStore.getStringValue("k", "-"));
    assertEquals("raw", PrefsStore.getRawString("k", "-"));
    // The default -1 comes back because putLongValue did not write the raw key "n".
    assertEquals(-1L, PrefsStore.getRawLong("n", -1L));
    assertEquals(5L, PrefsStore.getLongValue("n", -1L));

    PrefsStore.removeValue("k");
    assertEquals("-", PrefsStore.getStringValue("k", "-"));
    // removeValue dropped only the value key, and the raw one is still there.
    assertEquals("raw", PrefsStore.getRawString("k", "-"));
    PrefsStore.removeRawKey("k");
    assertEquals("-", PrefsStore.getRawString("k", "-"));
  }
}
