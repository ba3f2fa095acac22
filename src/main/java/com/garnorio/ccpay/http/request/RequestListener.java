/*
 * Callback pair that receives one CC server answer, either parsed data or a failure message.
 */
package com.garnorio.ccpay.http.request;

import org.json.JSONObject;

/**
 * A CC server answer, on the main thread: its data when code is 0, else its message.
 */
public interface RequestListener {
    void onSuccess(JSONObject data);

    void onFailure(String msg);
}
