/*
 * Login callback: success carries the signed-in SdkUser, failure a message, cancel nothing.
 */
package com.garnorio.ccsdk;

public interface SdkLoginListener {
    void onLoginSuccess(SdkUser sdkUser);

    void onLoginFail(String message);

    void onLoginCancel();
}
