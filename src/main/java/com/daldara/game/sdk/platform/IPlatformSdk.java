/*
 * The contract for the platform adapter class that SdkManager loads by reflection, which needs a
 * public no-argument constructor. SdkManager calls init, login, commitGameRole, checkAge,
 * exitGame, showFloatView, setOnLogoutListener, getPlatformName and getLifecycle. Results come
 * back as PlatformCallBackListener statuses, which SdkManager maps to its own codes.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

/** A platform SDK that SdkManager works through; the class is named in the manifest meta-data. */
public interface IPlatformSdk {
    void initPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    /**
     * SdkManager calls this with a null activity, so an implementation must not need one.
     */
    String getPlatformName(Activity activity);

    String getPayWayCode(Activity activity);

    void setOnLogoutListener(SDKCallBackListener onLogoutListener);

    void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo);

    boolean hasSplashPage();

    /**
     * The returned boolean goes straight back to whoever called SdkManager.exitGame.
     */
    boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener onExitGameListener);

    void checkAge(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void setOnAuthenticationListener(SDKCallBackListener listener);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting);

    void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener);

    /**
     * May return null; SdkManager then skips all lifecycle forwarding.
     */
    IPlatformSdkLifecycle getLifecycle();
}
