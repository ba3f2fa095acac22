/*
 * Stand-in for the jiuwan plug-in host (outside code that can't be had here): only what
 * com.jw.sdk.jiuqu uses.
 */
package com.jiuwan.sdk.wrapper;

import java.util.HashMap;

/** The host's listener for account results (logout, switch): keeps and prints what arrives. */
public class ChannelListenerContainer {
    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();
    public int resultCode;

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void onResult(int code, String msg, HashMap<String, Object> data) {
        resultCode = code;
        System.out.println("host: result " + code + " " + msg);
    }
}
