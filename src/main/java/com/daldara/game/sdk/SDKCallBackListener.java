/*
 * The one callback through which SdkManager reports every result; the code tells which call it was
 * and how it ended.
 */
package com.daldara.game.sdk;

/** Results of the SDK calls: a code (101 init, 210 login, 223 pay, ...) and a message. */
public interface SDKCallBackListener {
    void callBack(int code, String msg);
}
