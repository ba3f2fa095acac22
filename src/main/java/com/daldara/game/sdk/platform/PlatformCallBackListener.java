package com.daldara.game.sdk.platform;

/** Results of a platform SDK: init 1/2, login 3 (the uid)/4 cancel/5, pay 6/7 cancel/8/9. */
public interface PlatformCallBackListener {
    /**
     * Every SdkManager callback shown here ignores isLandScape.
     */
    void callBack(int status, String msg, boolean isLandScape);
}
