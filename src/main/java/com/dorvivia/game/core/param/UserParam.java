package com.dorvivia.game.core.param;

public class UserParam extends SDKParam {

    public String getUserId() {
        return get("userId");
    }

    public UserParam setUserId(String userId) {
        put("userId", userId);
        return this;
    }

    public String getUserToken() {
        return get("userToken");
    }

    public UserParam setUserToken(String userToken) {
        put("userToken", userToken);
        return this;
    }

    public boolean isRegister() {
        return Boolean.parseBoolean(get("isRegister"));
    }
}
