/*
 * Checks that ChannelHttpPlugin.decrypt undoes SplashEndpoints.security on JSON text that has
 * non-ASCII characters, and that it throws IllegalArgumentException for text that is not cipher
 * text.
 */
package com.dorvivia.game.channel.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SplashEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ChannelHttpPluginTest {

    @Test
    public void decryptReadsTheServersSecurityField() throws Exception {
        String plain = "{\"__url\":\"http://127.0.0.1:18480/pay?oid=7&s=支付\"}";
        assertEquals(plain, ChannelHttpPlugin.decrypt(SplashEndpoints.security(plain)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aFieldNotInTheCipherThrows() {
        ChannelHttpPlugin.decrypt("not a cipher text");
    }
}
