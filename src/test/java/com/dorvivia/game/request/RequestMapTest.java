/*
 * Checks how RequestMap builds a signed request. buildBody drops empty values and adds _timestamp
 * and packageName. buildHeader puts a sign over that body and the device id under did. The sign is
 * recomputed here: the body's entries are sorted by key, joined as key=value with &, given a fixed
 * suffix, and hashed with Md5. Device.deviceId is also shown to persist through its stored
 * preference.
 */
package com.dorvivia.game.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvivia.game.Constants;
import com.dorvivia.game.util.Device;
import com.dorvivia.game.util.Md5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RequestMapTest {

    @Test
    public void signCoversTheSortedBodyWithoutEmptyValues() {
        RequestMap request = new RequestMap("login").put("zeta", "1").put("alpha", "2").put("empty", "");
        // Putting null on alpha leaves the earlier "2" in the body, and remove takes gone out
        // entirely.
        request.put("alpha", null).put("gone", "3").remove("gone");
        Map<String, String> body = request.buildBody();
        assertNotNull(body.get("_timestamp"));
        assertFalse(body.containsKey("empty"));
        assertEquals("2", body.get("alpha"));
        assertEquals(Constants.getApplication().getPackageName(), body.get("packageName"));

        Map<String, String> header = request.buildHeader();
        StringBuilder signed = new StringBuilder();
        // TreeMap orders keys by char code, so an underscore (95) sorts before lowercase letters
        // (97 and up). With only these keys the string is
        // _timestamp=t&alpha=2&packageName=p&zeta=1.
        for (Map.Entry<String, String> entry : new TreeMap<>(body).entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        assertEquals(Md5.md5(signed + "SIGN_SECRET_PLACEHOLDER"), header.get("sign"));
        assertEquals(Device.deviceId(RuntimeEnvironment.getApplication()), header.get("did"));
    }

    @Test
    public void deviceIdIsStableAcrossCallsAndRestarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String first = Device.deviceId(context);
        // 36 characters is the length of a UUID string with hyphens.
        assertEquals(36, first.length());
        assertEquals(first, Device.deviceId(context));
        // A restart loses the memory copy; the stored preference gives the same id back.
        Field memory = Device.class.getDeclaredField("sDeviceUuid");
        memory.setAccessible(true);
        // Clearing the static copy forces the next call to read the stored value back.
        memory.set(null, null);
        assertEquals(first, Device.deviceId(context));
        assertEquals(first, context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE).getString("deviceId", null));
        assertTrue(Md5.md5("a").equals("0cc175b9c0f1b6a831c399e269772661"));
    }
}
