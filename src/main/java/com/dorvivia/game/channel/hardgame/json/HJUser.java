/*
 * Reads each login field from the answer's data object, passing an empty string to get as the
 * default.
 */
package com.dorvivia.game.channel.hardgame.json;

/**
 * The hard-game server's login answer.
 */
public class HJUser extends HJCode {

    public String getOpenId() {
        return get("", "data", "openId");
    }

    public String getUserName() {
        return get("", "data", "userName");
    }

    public String getPassword() {
        return get("", "data", "password");
    }

    public String getUserId() {
        return get("", "data", "userId");
    }

    public String getToken() {
        return get("", "data", "token");
    }
}
