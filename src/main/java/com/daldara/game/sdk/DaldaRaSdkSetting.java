/*
 * Holds the game's configuration, which SdkManager keeps at initSDK and hands to the platform SDK.
 * NewFetchSdkUrlParams reads the app id and key from it for every server call.
 */
package com.daldara.game.sdk;

/** The game's settings for the SDK: app id and key, debug flag, orientation (0 landscape, 1 portrait). */
public class DaldaRaSdkSetting {
    /**
     * appid is sent as the "appId" parameter, while appkey is passed to SdkUrl.getSign as the
     * signing key rather than added to the parameters.
     */
    private String appid;
    private String appkey;
    private boolean DEBUG;
    private int orientation;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
