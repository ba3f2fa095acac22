/*
 * Lazily made singleton that keeps the current context, the settings, the platform SDK and the
 * login, pay and logout listeners. SDKActivity, NewFetchSdkUrlParams and others read this state
 * through the getters. initSDK must run first, because it loads the platform class and stores the
 * settings that login, pay and checkAge pass on. Without a platform, login opens SDKActivity and
 * the other calls answer at once. Calls that take a listener throw
 * SDKCallbackListenerNullException before touching any state.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's facade. It works through the platform SDK named by the manifest meta-data
 * "daldara.platform" (made at initSDK), or, with none, through daldara's own pages, and turns the
 * platform's codes into the SDKCallBackListener codes: 101/103 init, 210/211/212 login, 221/222/223
 * pay, 231 role, 241 exit, 261/262 age.
 */
public class SdkManager {
    private static final String TAG = "SdkManager";
    /**
     * Static and replaced by every pay call, so it holds only the latest payment, for code that
     * reads it outside this class.
     */
    public static PayData payData = new PayData();
    /**
     * Created on the first defaultSDK call; the synchronized method makes sure racing threads all
     * get the same instance.
     */
    private static SdkManager mInstance;

    /**
     * initSDK, login and pay each set the application context. It stays null until one of them has
     * run, and UtilResources depends on it.
     */
    private Context mContext;
    private DaldaRaSdkSetting mSetting;
    private IPlatformSdk mPlatformSdk;
    /**
     * Platform login, the trumpet dialog and pay answer later, so their listeners are kept in
     * fields. The login callback reads mOnLoginListener when the answer arrives, so a second login
     * before the first answers sends both answers to the newer listener.
     */
    private SDKCallBackListener mOnPayListener;
    private SDKCallBackListener mOnLoginListener;
    private SDKCallBackListener mOnLogoutListener;

    public static synchronized SdkManager defaultSDK() {
        if (mInstance == null) {
            mInstance = new SdkManager();
        }
        return mInstance;
    }

    public void initSDK(Activity activity, DaldaRaSdkSetting setting, final SDKCallBackListener listener)
            throws SDKCallbackListenerNullException {
        check(listener);
        // The context must be set before makePlatform, which reads the manifest meta-data through
        // it.
        mContext = activity.getApplicationContext();
        mSetting = setting;
        // Made once and kept: a repeated init goes through the same platform SDK (and its receiver).
        if (mPlatformSdk == null) {
            mPlatformSdk = makePlatform();
        }
        // No platform class: init succeeds at once with 101, without any platform or server call.
        if (mPlatformSdk == null) {
            listener.callBack(101, "初始化成功");
            return;
        }
        // A logout listener set before the platform existed was only stored, and it is handed on
        // here.
        if (mOnLogoutListener != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }
        mPlatformSdk.initPlatformSdk(activity, setting, new PlatformCallBackListener() {
            @Override
            public void callBack(int status, String msg, boolean isLandScape) {
                // Platform status 1 becomes 101 and every other status becomes 103; isLandScape is
                // ignored.
                listener.callBack(status == 1 ? 101 : 103, msg);
            }
        });
    }

    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
        if (mPlatformSdk != null) {
            mPlatformSdk.setOnLogoutListener(onLogoutListener);
        }
    }

    /** With a platform SDK: its login, then the daldara token for the platform uid. Else SDKActivity's login page. */
    public void login(final Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        check(listener);
        mContext = activity.getApplicationContext();
        mOnLoginListener = listener;
        // Without a platform, SDKActivity's login page answers through getOnTrumpetLoginListener,
        // which returns this same stored listener.
        if (mPlatformSdk == null) {
            activity.startActivity(new Intent(activity, SDKActivity.class).putExtra("KEY_POSITION", 1));
            return;
        }
        mPlatformSdk.loginPlatformSdk(activity, mSetting, new PlatformCallBackListener() {
            @Override
            public void callBack(int status, String msg, boolean isLandScape) {
                // Status 3 carries the platform uid in msg and goes on to the server exchange.
                // Status 4 (cancel) becomes 212, and any other status becomes 211.
                if (status == 3) {
                    platformUidLogin(activity, msg);
                } else {
                    mOnLoginListener.callBack(status == 4 ? 212 : 211, msg);
                }
            }
        });
    }

    /**
     * Trades the platform uid for a daldara user id and token. It posts uid and platform name,
     * plus the common signed parameters, and the answer arrives on the main thread.
     */
    private void platformUidLogin(Activity activity, final String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("platform", getPlatformName());
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/platform_login"),
                new NewFetchSdkUrlParams(activity).fetchParams(params), new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseData) {
                        try {
                            JSONObject answer = new JSONObject(new String(responseData));
                            // A server status other than 1 is thrown as an exception and caught
                            // below, so {"status":0,"msg":"x"} answers 211 "x". Missing keys end
                            // the same way, with the JSONException message.
                            if (answer.getInt("status") != 1) {
                                throw new IllegalStateException(answer.getString("msg"));
                            }
                            JSONObject data = answer.getJSONObject("data");
                            // Success answers 210 with a JSON string carrying msg, userId and
                            // token.
                            mOnLoginListener.callBack(210, new JSONObject().put("msg", "登录成功")
                                    .put("userId", data.getString("userId"))
                                    .put("token", data.getString("token")).toString());
                        } catch (Exception e) {
                            mOnLoginListener.callBack(211, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseData, Throwable error) {
                        // A network error or a non-2xx answer gives 211 with the status code,
                        // which is 0 when no response came.
                        mOnLoginListener.callBack(211, "登录失败（statusCode=" + statusCode + "）");
                    }
                });
    }

    /**
     * Does nothing without a platform.
     */
    public void showFloatingButton(Activity activity) {
        if (mPlatformSdk != null) {
            mPlatformSdk.showFloatView(activity);
        }
    }

    public void pay(Activity activity, PayData data, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        check(listener);
        mContext = activity.getApplicationContext();
        // payData and the listener are stored before PlatformPay runs, so code reading payData or
        // getOnPayListener during the payment sees this call's values. setPlatformSdk gets null
        // when there is no platform.
        payData = data;
        mOnPayListener = listener;
        PlatformPay.getInstance().setPlatformSdk(mPlatformSdk).platformPay(activity);
    }

    public void reportGameRole(Activity activity, GameRoleInfo gameRoleInfo, SDKCallBackListener listener)
            throws SDKCallbackListenerNullException {
        // Answers 231 as soon as commitGameRole returns, or at once without a platform; nothing
        // waits for the platform's own result.
        check(listener);
        if (mPlatformSdk != null) {
            mPlatformSdk.commitGameRole(activity, gameRoleInfo);
        }
        listener.callBack(231, "上报成功");
    }

    public void checkAge(Activity activity, final SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        check(listener);
        // Without a platform, the age check fails at once with 262.
        if (mPlatformSdk == null) {
            listener.callBack(262, "获取失败");
            return;
        }
        mPlatformSdk.checkAge(activity, mSetting, new PlatformCallBackListener() {
            @Override
            public void callBack(int status, String msg, boolean isLandScape) {
                // The platform's status reaches the listener unchanged, unlike the init and login
                // codes, which are mapped.
                listener.callBack(status, msg);
            }
        });
    }

    /**
     * There is no null check on the listener here. Without a platform it answers 241 and returns
     * true; with one, the platform's return value is passed back.
     */
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener listener) {
        if (mPlatformSdk != null) {
            return mPlatformSdk.exitGame(activity, keyCode, event, listener);
        }
        listener.callBack(241, "退出游戏");
        return true;
    }

    /**
     * Lifecycle events are forwarded only when there is a platform and its getLifecycle is
     * non-null. Each method calls lifecycle() twice.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (lifecycle() != null) {
            lifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (lifecycle() != null) {
            lifecycle().onNewIntent(activity, intent);
        }
    }

    public void onStart(Activity activity) {
        if (lifecycle() != null) {
            lifecycle().onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (lifecycle() != null) {
            lifecycle().onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (lifecycle() != null) {
            lifecycle().onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (lifecycle() != null) {
            lifecycle().onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (lifecycle() != null) {
            lifecycle().onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (lifecycle() != null) {
            lifecycle().onDestroy(activity);
        }
    }

    /**
     * Null before initSDK; NewFetchSdkUrlParams then sends no appId and signs with an empty key.
     */
    public DaldaRaSdkSetting getBoRanSdkSetting() {
        return mSetting;
    }

    public SDKCallBackListener getOnPayListener() {
        return mOnPayListener;
    }

    /** Daldara's own login (TrumpetLoginDialog) answers the listener given to login. */
    public SDKCallBackListener getOnTrumpetLoginListener() {
        return mOnLoginListener;
    }

    public String getPlatformName() {
        // The platform is asked for its name with a null activity. "daldara" is what
        // platform_login sends when no platform is loaded.
        return mPlatformSdk == null ? "daldara" : mPlatformSdk.getPlatformName(null);
    }

    /** The application context from the latest call, for the SDK's settings and resources. */
    public Context getContext() {
        return mContext;
    }

    private IPlatformSdkLifecycle lifecycle() {
        return mPlatformSdk == null ? null : mPlatformSdk.getLifecycle();
    }

    /**
     * The class named by "daldara.platform" is made with its no-argument constructor. Missing or
     * empty meta-data returns null without a log entry. A missing class, a failing constructor or
     * a class that isn't an IPlatformSdk is logged and also gives null, so the SDK falls back to
     * daldara's own pages.
     */
    private IPlatformSdk makePlatform() {
        String name = null;
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            name = metaData == null ? null : metaData.getString("daldara.platform");
            return name == null || name.isEmpty() ? null : (IPlatformSdk) Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "no platform SDK " + name, e);
            return null;
        }
    }

    private static void check(SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        if (listener == null) {
            throw new SDKCallbackListenerNullException();
        }
    }
}
