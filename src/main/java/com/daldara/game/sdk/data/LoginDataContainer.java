/*
 * Single instance, made at class load, that holds the current login's trumpet token; each
 * setTrumpetToken replaces the previous value.
 */
package com.daldara.game.sdk.data;

/** The current login's data: the trumpet the player entered as. */
public class LoginDataContainer {
    private static final LoginDataContainer INSTANCE = new LoginDataContainer();
    private String mTrumpetToken;

    public static LoginDataContainer getInstance() {
        return INSTANCE;
    }

    public void setTrumpetToken(String trumpetToken) {
        mTrumpetToken = trumpetToken;
    }
}
