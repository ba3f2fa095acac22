/*
 * Asks the CC server to sign in the account named by the given device id, which is sent as the
 * "did" field.
 */
package com.garnorio.ccpay.http.request;

import android.content.Context;

/**
 * CC sign-in of the device's account: answer data {userName, token}.
 */
public class CcLoginRequest extends CcRequest {
    public CcLoginRequest(Context context, String deviceAccount, RequestListener listener) {
        super(context, "/cc/login", listener);
        put("did", deviceAccount);
    }
}
