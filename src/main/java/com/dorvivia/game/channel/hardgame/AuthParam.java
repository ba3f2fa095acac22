/*
 * A typed view over SDKParam's string map for a signed-in channel user. Each getter reads one
 * fixed key, and each setter writes one and returns this so calls can be chained. with copies an
 * existing param's entries into a new AuthParam so its fields can be read by name.
 */
package com.dorvivia.game.channel.hardgame;

import com.dorvivia.game.core.param.SDKParam;

/**
 * A channel user as the hard-game server signed it in.
 */
public class AuthParam extends SDKParam {

    public static AuthParam with(SDKParam param) {
        // The cast of putAll's result holds only if putAll returns the object it was called on.
        return (AuthParam) new AuthParam().putAll(param);
    }

    public String getOpenId() {
        return get("openId");
    }

    public AuthParam setOpenId(String value) {
        put("openId", value);
        return this;
    }

    /**
     * There is no setter for channelName. It is read from whatever the copied param holds under
     * that key.
     */
    public String getChannelName() {
        return get("channelName");
    }

    public String getUserName() {
        return get("userName");
    }

    public AuthParam setUserName(String value) {
        put("userName", value);
        return this;
    }

    public String getPassword() {
        return get("password");
    }

    public AuthParam setPassword(String value) {
        put("password", value);
        return this;
    }

    public String getUserId() {
        return get("userId");
    }

    public AuthParam setUserId(String value) {
        put("userId", value);
        return this;
    }

    public String getUserType() {
        return get("userType");
    }

    public AuthParam setUserType(String value) {
        put("userType", value);
        return this;
    }

    public String getUserToken() {
        return get("userToken");
    }

    public AuthParam setUserToken(String value) {
        put("userToken", value);
        return this;
    }
}
