/*
 * Connects the host SDK interface to the DroidSdk game library. Each request method (init, login,
 * pay, role submission, logout, exit) stores the caller's listener in a field and then starts the
 * matching DroidSdk.Game call. The answer arrives later in the @Subscribe methods of
 * sdkEventReceiver, which read that stored listener. A login or account switch is never passed on
 * directly: the user id and session id first go through an HTTP verification request, and only its
 * result reaches the login listener. Empty text values are replaced with a placeholder before
 * sending, and the receiver unregisters itself once exit succeeds.
 */
package com.daldara.game.sdk.platform.zhiyue;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.dorvivia.game.bus.SDKEventReceiver;
import com.dorvivia.game.bus.Subscribe;
import com.dorvivia.game.core.DroidSdk;
import com.dorvivia.game.core.param.GameParam;
import com.dorvivia.game.core.param.PayParam;
import com.dorvivia.game.core.param.RoleParam;
import com.dorvivia.game.core.param.SDKParam;
import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each callback lives in one field per request kind, so a second request of the same kind made
 * before the first event arrives replaces the listener, and both results go to the newer one.
 */
public class ZhiYueSdkImpl implements IPlatformSdk {

    /**
     * Log tag used by every message in this class, including the receiver's.
     */
    public static final String TAG = "指悦_sdk";

    private Activity mActivity;
    /**
     * Each listener field is written by its request method and read by the receiver method for the
     * matching event, so the request must run before its event can be handled.
     */
    private PlatformCallBackListener mInitPlatformCallBackListener;
    private PlatformCallBackListener mLoginPlatformCallBackListener;
    private PlatformCallBackListener mPayPlatformCallBackListener;
    /**
     * Written only by setOnLogoutListener, not by logoutPlatformSDK, so it must be set before
     * event 13 arrives.
     */
    private SDKCallBackListener mLogOutPlatformCallBackListener;
    private PlatformCallBackListener mRealNamePlatformCallBackListener;
    /**
     * Created in initPlatformSdk; getLifecycle returns null until init has run.
     */
    private ZhiYueLifecycleImpl mPlatformLifecycleImpl;
    /**
     * Set by exitGame and read only by onExitSuccess.
     */
    private SDKCallBackListener mOnExitGameListener;

    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                                PlatformCallBackListener initPlatformCallBackListener) {
        Log.e(TAG, "initPlatformSdk...start...");
        mActivity = activity;
        mInitPlatformCallBackListener = initPlatformCallBackListener;

        ZhiYueData.initData(mActivity);

        if (daldaRaSdkSetting.getOrientation() == 0) {
        }

        // The lifecycle object is created before the SDK init call, so it exists by the time any
        // init event fires.
        mPlatformLifecycleImpl = new ZhiYueLifecycleImpl(mActivity);

        //在调用init前注册接收器
        DroidSdk.Game.registerSDKEventReceiver(sdkEventReceiver);

        // Logout and account switching are both enabled. A switched account (event 23) is verified
        // and reported as a login; a failed switch (event 24) is only logged.
        GameParam gameParam = new GameParam()
                .setCanLogout(true)
                .setCanSwitchAccount(true);

        // The result comes back asynchronously: event 1 or 2 makes the receiver call the init
        // listener with code 1 or 2.
        DroidSdk.Game.init(activity, gameParam);

        Log.e(TAG, "initPlatformSdk...end...");
    }

    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                                 PlatformCallBackListener loginPlatformCallBackListener) {
        Log.e(TAG, "loginPlatformSdk...start...");
        mActivity = activity;
        mLoginPlatformCallBackListener = loginPlatformCallBackListener;

        // The outcome arrives as event 4, which starts server verification, or as event 5, which
        // reports a failure at once.
        DroidSdk.Game.login(activity, new SDKParam());

        Log.e(TAG, "loginPlatformSdk...end...");
    }

    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting daldaRaSdkSetting,
                               PlatformCallBackListener payPlatformCallBackListener) {
        Log.e(TAG, "payPlatformSdk...start...");
        mActivity = activity;
        mPayPlatformCallBackListener = payPlatformCallBackListener;

        // Every string goes through fmtNull, so a null or empty product field is sent as
        // placeholder text instead. The money value is formatted with String.valueOf, so it is
        // never empty.
        PayParam payParam = new PayParam()
                .setOrderId(fmtNull(payData.getBoRanOrderNum()))
                .setProductId(fmtNull(payData.getProductId()))
                .setProductName(fmtNull(payData.getProductName()))
                .setProductDescription(fmtNull(payData.getProductDec()))
                .setProductAmount(fmtNull(String.valueOf(payData.getMoney())))
                .setBuyCount(payData.getProductCount())
                .setNotifyUrl(ZhiYueData.notifyUrl) // 异步回调地址
                .setExtension(fmtNull(payData.getBoRanOrderNum())); //透传参数，携带订单号

        // Fields that PayData does not carry are sent as fmtNull(null), which is always the
        // placeholder. The balance is sent as the ticket count.
        payParam.setCpUserId(fmtNull(null))
                .setServerId(fmtNull(payData.getServerId()))
                .setServerName(fmtNull(payData.getServerName()))
                .setRoleId(fmtNull(payData.getRoleId()))
                .setRoleName(fmtNull(payData.getRoleName()))
                .setRoleLevel(fmtNull(payData.getRoleLevel()))
                .setRoleSex(fmtNull(null))
                .setRolePower(fmtNull(null))
                .setRoleTicketCount(fmtNull(String.valueOf(payData.getBalance())))
                .setRoleMoneyCount(fmtNull(null))
                .setRoleProfessionId(fmtNull(null))
                .setRoleProfessionName(fmtNull(null))
                .setVipLevel(fmtNull(payData.getRoleVip()))
                .setUnionId(fmtNull(null))
                .setUnionName(fmtNull(null));

        // The payment listener is called with code 6 on event 7 and with code 8 on event 8.
        DroidSdk.Game.pay(activity, payParam);

        Log.e(TAG, "payPlatformSdk...end...");
    }

    @Override
    public String getPlatformName(Activity activity) {
        return "brzhiyue";
    }

    @Override
    public String getPayWayCode(Activity activity) {
        return "brzhiyue_sdk";
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        mLogOutPlatformCallBackListener = onLogoutListener;
    }

    @Override
    public void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo) {
        Log.e(TAG, "commitGameRole...start...");
        mActivity = activity;

        // 将上报类型转换为平台的 roleSubmitType，其余类型为 0
        int roleSubmitType = 0;
        // For example, uploadType 2 becomes 1, 3 becomes 100 and 4 becomes 2. Any other value,
        // such as 1, keeps the initial 0.
        switch (gameRoleInfo.getUploadType())
        {
            case 2:
                roleSubmitType = 1;
                break;
            case 3:
                roleSubmitType = 100;
                break;
            case 4:
                roleSubmitType = 2;
                break;
            default:
                break;
        }

        // Unlike the string fields, the creation time is passed as it is, without fmtNull.
        // Fighting capacity does go through fmtNull, so an empty value becomes the placeholder.
        RoleParam roleParam = new RoleParam()
                .setRoleSubmitType(roleSubmitType)
                .setCpUserId(fmtNull(null))
                // 区服 id
                .setServerId(fmtNull(gameRoleInfo.getServerId()))
                // 区服名称
                .setServerName(fmtNull(gameRoleInfo.getServerName()))
                // 角色 id
                .setRoleId(fmtNull(gameRoleInfo.getRoleId()))
                // 角色名称
                .setRoleName(fmtNull(gameRoleInfo.getRoleName()))
                // 角色等级
                .setRoleLevel(fmtNull(gameRoleInfo.getRoleLevel()))
                // 角色性别
                .setRoleSex(fmtNull(null))
                // 角色战力
                .setRolePower(fmtNull(gameRoleInfo.getFightingCapacity()))
                // 元宝余额
                .setRoleTicketCount(fmtNull(String.valueOf(gameRoleInfo.getBalance())))
                // 游戏币
                .setRoleMoneyCount(fmtNull(null))
                // 职业 ID
                .setRoleProfessionId(fmtNull(null))
                // 职业名称
                .setRoleProfessionName(fmtNull(null))
                // 角色 vip 等级
                .setVipLevel(fmtNull(gameRoleInfo.getRoleVip()))
                // 帮会 id
                .setUnionId(fmtNull(null))
                // 帮会名称
                .setUnionName(fmtNull(null))
                // 角色创建时间
                .setCreateRoleTime(gameRoleInfo.getRoleCTime());

        // The submission outcome arrives as event 26 or 27, and both are only logged.
        DroidSdk.Game.role(activity, roleParam);

        Log.e(TAG, "commitGameRole...end...");
    }

    private int fmtInt(String str) {
        return fmtNull(str).matches("\\d+") ? Integer.parseInt(str) : 0;
    }

    private long fmtLong(String str) {
        return fmtNull(str).matches("\\d+") ? Long.parseLong(str) : 0;
    }

    /**
     * Maps null and "" to the placeholder and returns any other string unchanged, including one
     * made only of spaces.
     */
    private String fmtNull(String str) {
        return str == null || "".equals(str) ? "暂无" : str;
    }

    /**
     * uid is final so the anonymous handler can report it as the login result once verification
     * passes.
     */
    private void verifyUserLogin(final String uid, String token) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        // Sends the token and uid as parameters of a GET request. Control returns at once, and one
        // of the handler methods below reports the outcome.
        TwitterRestClient.get("https://sdk.zyh5games.com/v2/server/userinfo/verify", map, new SdkAsyncHttpStandardResponseHandler() {

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseData, Throwable error) {
                error.printStackTrace();
                // Any transport failure gives code 5 with the same generic message, whatever its
                // cause.
                mLoginPlatformCallBackListener.callBack(5, "登录失败", false);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseData) {
                try {
                    // The body is decoded with the platform default charset, because it uses new
                    // String(byte[]) with no charset.
                    JSONObject jo = new JSONObject(new String(responseData));
                    Log.e(TAG, jo.toString());
                    int code = jo.getInt("code");
                    // A non-zero code is turned into an exception so that the catch below reports
                    // the server's message. A missing field or invalid JSON also lands in that
                    // catch, and its own exception message is reported instead.
                    if (code != 0) {
                        throw new IllegalArgumentException(jo.getString("message"));
                    }

                    // On success the verified uid, not the token, is passed as the message with
                    // code 3.
                    mLoginPlatformCallBackListener.callBack(3, uid, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Every error in parsing or checking ends here with code 5, so the login
                    // listener hears once per verification.
                    mLoginPlatformCallBackListener.callBack(5, e.getMessage(), false);
                }
            }
        });
    }

    @Override
    public boolean hasSplashPage() {
        return true;
    }

    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener onExitGameListener) {
        Log.e(TAG, "exitGame...start..." + keyCode + ", " + event);
        // Kept for onExitSuccess, since this method returns before the platform reports the exit
        // result.
        mOnExitGameListener = onExitGameListener;

        // Event 15 finishes the exit, while event 16 reports nothing to the game.
        DroidSdk.Game.exit(activity, new SDKParam());

        // 我们结果的返回全部在onExitSuccess方法中
        return true;
    }

    @Override
    public void checkAge(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting,
                         PlatformCallBackListener realNamePlatformCallBackListener) {
        Log.e(TAG, "checkAge...start...");
        mRealNamePlatformCallBackListener = realNamePlatformCallBackListener;

        Log.e(TAG, "checkAge...end...");
    }

    @Override
    public void setOnAuthenticationListener(SDKCallBackListener onAuthenticationListener) {

    }

    @Override
    public void showFloatView(Activity activity) {

        Log.d(TAG, "显示悬浮球");
    }

    @Override
    public void closeFloatView(Activity activity) {
        Log.d(TAG, "关闭悬浮球");

    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting) {

    }

    @Override
    public void logoutPlatformSDK(Activity activity, PlatformCallBackListener logoutPlatformCallBackListener) {
        Log.e(TAG, "logoutPlatformSDK...start...");
        mActivity = activity;

        // The result reaches the listener from setOnLogoutListener through event 13, not the
        // listener passed to this method.
        DroidSdk.Game.logout(activity, new SDKParam());

        Log.e(TAG, "logoutPlatformSDK...end...");
    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return mPlatformLifecycleImpl;
    }

    private final SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {

        @Subscribe(1)
        void onInitSuccess() {
            Log.e(TAG, "onInitSuccess...");

            mInitPlatformCallBackListener.callBack(1,
                    "SDK初始化成功", false);
        }

        @Subscribe(2)
        void onInitFailure() {
            Log.e(TAG, "onInitFailure...");
            mInitPlatformCallBackListener.callBack(2,
                    "SDK初始化失败", false);
        }

        // A successful login is held back until verifyUserLogin gets the server's answer.
        @Subscribe(4)
        void onLoginSuccess(String userID, String sessionID) {
            Log.e(TAG, "onLoginSuccess: " + userID);

            verifyUserLogin(userID, sessionID);
        }

        // The platform's error text is only logged; the listener always gets the same fixed
        // message with code 5.
        @Subscribe(5)
        void onLoginFailure(String errMsg) {
            Log.e(TAG, "onLoginFailure: " + errMsg);

            mLoginPlatformCallBackListener.callBack(5,
                    "登录失败", false);
        }

        @Subscribe(13)
        void onLogoutSuccess() {
            Log.e(TAG, "onLogoutSuccess...");

            mLogOutPlatformCallBackListener.callBack(215,
                    "注销成功");
        }

        // Reports through the same login listener, so a switch can only be reported after a login
        // request has set that listener.
        @Subscribe(23)
        void onChangeSuccess(String userID, String sessionID) {
            Log.e(TAG, "onChangeSuccess: " + userID);

            verifyUserLogin(userID, sessionID);
        }

        @Subscribe(24)
        void onChangeFailure(String errMsg) {
            Log.e(TAG, "onChangeFailure: " + errMsg);
        }

        // The message text is only logged. The payment listener gets code 6 with a fixed message.
        @Subscribe(7)
        void onPaySuccess(String message) {
            Log.e(TAG, "onPaySuccess: " + message);

            mPayPlatformCallBackListener.callBack(6,
                    "支付成功", false);
        }

        @Subscribe(8)
        void onPayFailure(String errMsg) {
            Log.e(TAG, "onPayFailure: " + errMsg);

            mPayPlatformCallBackListener.callBack(8,
                    "支付失败", false);
        }

        // Role-submission results are logged only; no listener is told.
        @Subscribe(26)
        void onSubmitSuccess() {
            Log.e(TAG, "onSubmitSuccess...");
        }

        @Subscribe(27)
        void onSubmitFailure(String errMsg) {
            Log.e(TAG, "onSubmitFailure: " + errMsg);
        }

        // Execute results are logged only, together with the parameters that came back.
        @Subscribe(20)
        void onExecuteSuccess(SDKParam param) {
            Log.e(TAG, "onExecuteSuccess: " + param.toString());
        }

        @Subscribe(21)
        void onExecuteFailure(SDKParam param, String errMsg) {
            Log.e(TAG, "onExecuteFailure: " + errMsg + ", " + param.toString());
        }

        @Subscribe(15)
        void onExitSuccess() {
            Log.e(TAG, "onExitSuccess...");

            // Unregistering before the listener call means no later events reach this object. A
            // new initPlatformSdk call would register it again.
            DroidSdk.Game.unregisterSDKEventReceiver(sdkEventReceiver);

            // Calls the listener stored by the most recent exitGame call.
            mOnExitGameListener.callBack(241, "退出游戏");
        }

        // On cancel the exit listener is not called, so the game keeps running.
        @Subscribe(16)
        void onExitCanceled() {
            Log.e(TAG, "onExitCanceled...");
        }

    };
}
