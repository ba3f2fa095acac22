/*
 * Callbacks answering a permission request; success and failure carry the request code, cancel
 * carries none.
 */
package com.garnorio.ccsdk;

/**
 * Answer to CCPaySdk.requestPermission: what is the request code given there.
 */
public interface OnPermissionsListener {
    void onSuccess(int what);

    void onFail(int what);

    void onCancel();

    boolean onShowTipDialog();

    String getPermissionTip();
}
