/*
 * A platform SDK that tests select through the meta-data class name. init, login and pay keep the
 * listener and PayData they receive in public static fields, so a test can call the listener
 * itself to act as the platform. Those fields outlive each SdkManager, so a test that waits for a
 * new listener must clear the old one first. The other methods do nothing or give fixed answers:
 * no splash page, a null lifecycle, and exitGame reports the key as handled without calling its
 * listener.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

/** A platform SDK named in the manifest meta-data by tests: keeps what SdkManager hands it. */
public class RecordingPlatform implements IPlatformSdk {
    /**
     * Each field holds the value from the most recent call; nothing resets them between tests.
     */
    public static PlatformCallBackListener init;
    public static PlatformCallBackListener login;
    public static PlatformCallBackListener pay;
    public static PayData payData;
    public static SDKCallBackListener logout;

    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener) {
        init = listener;
    }

    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener) {
        login = listener;
    }

    @Override
    public void payPlatformSdk(Activity activity, PayData data, DaldaRaSdkSetting setting, PlatformCallBackListener listener) {
        // Kept so tests can read the order number and money SdkManager put into it.
        payData = data;
        pay = listener;
    }

    @Override
    public String getPlatformName(Activity activity) {
        return "recording";
    }

    @Override
    public String getPayWayCode(Activity activity) {
        return "recording_sdk";
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        logout = onLogoutListener;
    }

    @Override
    public void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo) {
    }

    @Override
    public boolean hasSplashPage() {
        return false;
    }

    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener listener) {
        // Returns true but never calls the listener, so no exit answer is produced.
        return true;
    }

    @Override
    public void checkAge(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener) {
    }

    @Override
    public void setOnAuthenticationListener(SDKCallBackListener listener) {
    }

    @Override
    public void showFloatView(Activity activity) {
    }

    @Override
    public void closeFloatView(Activity activity) {
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting) {
    }

    @Override
    public void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener) {
    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return null;
    }
}
