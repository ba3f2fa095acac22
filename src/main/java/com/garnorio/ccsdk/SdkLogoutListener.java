/*
 * Single-method callback invoked when the account is logged out.
 */
package com.garnorio.ccsdk;

public interface SdkLogoutListener {
    void onLoginOut();
}
