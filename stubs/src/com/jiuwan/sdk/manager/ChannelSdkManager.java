/*
 * Stand-in for the jiuwan plug-in host (outside code that can't be had here): only what
 * com.jw.sdk.jiuqu uses.
 */
package com.jiuwan.sdk.manager;

import java.util.HashMap;

/** The host's result sink for login and pay: keeps and prints what arrives. */
public class ChannelSdkManager {
    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();
    public int loginCode, payCode;

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public void onChannelLogined(int code, String msg, HashMap<String, Object> data) {
        loginCode = code;
        System.out.println("host: login " + code + " " + msg);
    }

    public void onChannelPay(int code, String msg, HashMap<String, Object> data) {
        payCode = code;
        System.out.println("host: pay " + code + " " + msg);
    }
}
