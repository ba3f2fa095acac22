/*
 * Stand-in for the jiuwan plug-in host (outside code that can't be had here): only what
 * com.jw.sdk.jiuqu uses.
 */
package com.jiuwan.sdk.plugin;

import android.content.Context;

import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.callback.OnSplashFinishListener;
import com.jiuwan.sdk.callback.RealNameCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** What the host calls on a channel plug-in. */
public interface PluginProtocol {
    void initApplication(Context context);

    void initActivity(Context context);

    boolean isLogined();

    Map<String, Object> getIdentityInfo();

    JSONObject getLoginData();

    HashMap<String, Object> getLoginResult();

    boolean isNeedJump();

    void jumpLeisureSubject();

    void splashAction(Context context);

    void splashAction(Context context, OnSplashFinishListener listener);

    boolean isSupportLogout();

    boolean isSupportLogoutCallback();

    void logout();

    HashMap<String, Object> getLoginExt();

    void passPayInfo(Map data);

    void pay(JSONObject payInfo) throws JSONException;

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> geyPayResult();

    void loginDataCallback(JSONObject data);

    void login(Context context);

    void login(Context context, int process);

    void onDestory(Context context);

    void startCustomService();

    void verifyRealName(RealNameCallBack callback);

    void uploadRole(Map data);

    void onExit(ExitListener listener);

    void accountSwitch(Context context);

    JSONObject getPayData();

    void ownLogined(JSONObject data);
}
