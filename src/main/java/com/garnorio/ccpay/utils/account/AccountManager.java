/*
 * Process-wide holder of the current account's user id and token, with every read and write
 * synchronized on the single instance. It is written through the package-private setAccount, which
 * LoginManager.refreshLogin calls. A login counts as present whenever the token is non-empty.
 */
package com.garnorio.ccpay.utils.account;

import android.text.TextUtils;

/**
 * 当前账号：由 LoginManager.refreshLogin 更新
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private String userId;
    private String token;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    synchronized void setAccount(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public synchronized boolean isLogin() {
        // Null and empty tokens both mean signed out.
        return !TextUtils.isEmpty(token);
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** The account's token from its sign-in, by which the CC server keys the account's orders. */
    public synchronized String getOriginalTransactionNo() {
        return token;
    }
}
