package com.dorvivia.game.core.param;

public class GameParam extends SDKParam {

    public GameParam setCanLogout(boolean canLogout) {
        put("canLogout", String.valueOf(canLogout));
        return this;
    }

    public GameParam setCanSwitchAccount(boolean canSwitchAccount) {
        put("canSwitchAccount", String.valueOf(canSwitchAccount));
        return this;
    }
}
