/*
 * Builds server URLs as a base address plus a path and computes a request signature from
 * parameters and a secret. Both URL getters go through base(), which looks the address up again on
 * every call using the context held by SdkManager, so the two return the same string for the same
 * path.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.daldara.game.sdk.SdkManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** The daldara server's addresses (base from the manifest meta-data "daldara.sdk.url") and the sign. */
public class SdkUrl {

    public static String getNewPayUrl(String path) {
        return base() + path;
    }

    public static String getNewUserUrl(String path) {
        return base() + path;
    }

    /** md5 of "k1=v1&k2=v2..." over the keys in order (null values left out), followed by the secret. */
    public static String getSign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap orders the keys by natural String order whatever the caller's map
        // type; for example {b=2, a=1, c=null} with secret "s" hashes the text "a=1&b=2s".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() != null) {
                // The separator is added only once the text already holds a pair, so there is
                // never a leading &, and the secret follows the last pair with no separator.
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        text.append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            // The text is hashed as UTF-8, and each of the 16 digest bytes is masked to 0–255 and
            // written as two lower-case hex digits, giving 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 must be provided by every Java platform, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String base() {
        Context context = SdkManager.defaultSDK().getContext();
        try {
            // The value is read from the installed package's manifest meta-data each time, with no
            // caching.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("daldara.sdk.url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
