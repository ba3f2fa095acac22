/*
 * Plain holder of the signed-in account's name and token, filled by the constructor but publicly
 * mutable.
 */
package com.garnorio.ccsdk;

/**
 * The account signed in by CCPaySdk.login.
 */
public class SdkUser {
    public String userName;
    public String token;

    public SdkUser(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }
}
