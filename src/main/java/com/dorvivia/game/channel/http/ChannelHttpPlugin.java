/*
 * Decodes a server's Base64 __security text, decrypts it with AES in ECB mode under the fixed KEY,
 * and returns the result as UTF-8. Any failure, from bad Base64 to a wrong length or padding, is
 * rethrown as IllegalArgumentException.
 */
package com.dorvivia.game.channel.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The channel protocol's cipher for a server's "__security" field: AES (ECB, PKCS#5 padding) with
 * the protocol key, then Base64.
 */
public final class ChannelHttpPlugin {

    private static final byte[] KEY = "dorvivia-channel".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String security) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(security, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad __security field", e);
        }
    }
}
