/*
 * Checked exception that SdkManager.check throws first thing, before a call has changed any state,
 * when the listener is null.
 */
package com.daldara.game.sdk;

/** Thrown by the SdkManager calls that are given no listener. */
public class SDKCallbackListenerNullException extends Exception {
    public SDKCallbackListenerNullException() {
        super("SDKCallBackListener is null");
    }
}
