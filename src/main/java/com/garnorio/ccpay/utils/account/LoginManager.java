/*
 * Keeps the latest sign-in pair from setLogin and copies it into AccountManager only when
 * refreshLogin is called. Screens reading AccountManager therefore see a change only after that
 * call.
 */
package com.garnorio.ccpay.utils.account;

/**
 * 登录管理：CC账号登录后记录当前账号
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private String userId;
    private String token;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Set by the CC sign-in with the signed-in account; nulls after logout. */
    public synchronized void setLogin(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /** Hands the current sign-in to AccountManager, which the screens read. */
    public synchronized void refreshLogin() {
        // After a logout the nulls are passed on, so AccountManager.isLogin then answers false.
        AccountManager.getInstance().setAccount(userId, token);
    }
}
