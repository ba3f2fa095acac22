/*
 * Abstract reply callback: subclasses implement onSuccess and onFailure, each receiving the status
 * code, the headers and the raw body bytes, while onFinish is an optional hook whose default does
 * nothing.
 */
package com.daldara.game.sdk.task;

import java.util.Map;

/** Hears one TwitterRestClient answer on the main looper: status, headers and body. */
public abstract class SdkAsyncHttpStandardResponseHandler {

    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseData);

    public abstract void onFailure(int statusCode, Map<String, String> headers, byte[] responseData, Throwable error);

    /** After onSuccess and onFailure alike. */
    public void onFinish() {
    }
}
