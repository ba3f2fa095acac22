/*
 * Starts an in-game payment by sending the order fields to the server's /v2/game/init endpoint.
 * Depending on the answer, it either opens the SDK's own payment screen with the returned URL or
 * hands the returned order to a plugged-in platform SDK. One lazily created instance holds the
 * current activity, the platform SDK, the optional PayWebView and the settings fetched at
 * construction. platformPay runs the server request, and platFormSdkPay can also be called
 * directly with an order number, amount and web view. Outcomes reach the game as numeric codes
 * through SdkManager's pay listener, translated from the platform SDK's status codes by one shared
 * callback.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.DaldaRaProgress;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.pay.PayWebView;

import java.util.HashMap;
import java.util.Map;

public class PlatformPay {
    private String mPayWayCode;
    private Activity mActivity;
    private static PlatformPay mInstance;
    private DaldaRaSdkSetting mBoRanSdkSetting;
    private IPlatformSdk mPlatformSdk;
    private PayWebView mPayWebView;

    /**
     * The settings reference is fetched once, on the first getInstance call, so SdkManager must
     * already hold it by then.
     */
    private PlatformPay(){
        mBoRanSdkSetting = SdkManager.defaultSDK().getBoRanSdkSetting();
    }

    /**
     * Creates the single instance on the first call; the second null check inside the lock stops
     * two threads that both saw null from each building one.
     */
    public static PlatformPay getInstance(){
        if(mInstance == null){
            synchronized(PlatformPay.class){
                if(mInstance == null){
                    mInstance = new PlatformPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns this so calls can be chained, e.g.
     * getInstance().setPlatformSdk(sdk).platformPay(activity); with no SDK set, initPayChannel
     * sends payWayCode "boRan" and platFormSdkPay calls nothing.
     */
    public PlatformPay setPlatformSdk(IPlatformSdk platformSdk) {
        mPlatformSdk = platformSdk;
        return this;
    }

    // 打开 SDK 支付页面
    private void boRanPay(Activity activity,String url) {
        final Intent intent = new Intent(activity,SDKActivity.class);
        // Position 2 and the order fields are read from the shared SdkManager.payData, so it must
        // be filled before this runs; only the pay URL comes from the server answer.
        intent.putExtra("KEY_POSITION", 2);
        intent.putExtra("KEY_MONEY",SdkManager.payData.getMoney());
        intent.putExtra("KEY_PRDUCTNAME",SdkManager.payData.getProductName());
        intent.putExtra("KEY_EXTINFO",SdkManager.payData.getExtInfo());
        intent.putExtra("KEY_SERVERID",SdkManager.payData.getServerId());
        intent.putExtra("KEY_ROLEID",SdkManager.payData.getRoleId());
        intent.putExtra("KEY_ROLENAME",SdkManager.payData.getRoleName());
        intent.putExtra("KEY_PAY_URL",url);
        activity.startActivity(intent);
    }

    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
        @Override
        public void callBack(int status, String msg,boolean isLandScape){
            // With a PayWebView, cancel (7) is ignored, and 9 and 6 report 223 with the SDK's
            // message and close the web view; any other status is dropped. Without one, each
            // status maps to a listener code, e.g. 7 gives 221 and an unknown status such as 3
            // gives 222.
            if(mPayWebView != null){
                switch (status) {
                    case 7://取消支付
                        break;
                    case 9://支付完成 等待结果
                        SdkManager.defaultSDK().getOnPayListener().callBack(223,msg);
                        mPayWebView.close();
                        break;
                    case 6:
                        SdkManager.defaultSDK().getOnPayListener().callBack(223,msg);
                        mPayWebView.close();
                        break;
                }
            }else{
                switch (status){
                    case 7://取消支付
                        SdkManager.defaultSDK().getOnPayListener().callBack(221,"支付已取消");
                        break;
                    case 9://支付完成 等待结果
                        SdkManager.defaultSDK().getOnPayListener().callBack(223,"支付完成，等待结果");
                        break;
                    case 6:
                        SdkManager.defaultSDK().getOnPayListener().callBack(223,msg);
                        break;
                    default:
                        SdkManager.defaultSDK().getOnPayListener().callBack(222,"支付失败");
                        break;
                }
            }
        }
    };


    /** 第三方平台支付 */
    public void platformPay(final Activity activity) {
        // Keeping the activity lets the response handler show the server's error message on it
        // later.
        this.mActivity = activity;
        initPayChannel(activity);
    }

    /** 第三方平台支付 */
    public void platFormSdkPay(final Activity activity,final String orderNum, String amount, final PayWebView payWebView) {
        // The web view is stored before the SDK is called so mPlatformCallBackListener knows which
        // status mapping to use; the order path from initPayChannel passes null here.
        this.mPayWebView = payWebView;
        this.mActivity = activity;
        SdkManager.payData.setBoRanOrderNum(orderNum);
        // Float.valueOf throws NumberFormatException for a non-numeric amount, before the platform
        // SDK is reached.
        SdkManager.payData.setMoney(Float.valueOf(amount));
        if(mPlatformSdk != null)
            mPlatformSdk.payPlatformSdk(activity, SdkManager.payData, mBoRanSdkSetting, mPlatformCallBackListener);
    }

    // 初始化支付方式
    private void initPayChannel(final Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        if (mPlatformSdk != null) {
            mPayWayCode = mPlatformSdk.getPayWayCode(activity);
        } else {
            mPayWayCode = "boRan";
        }
        params.put("money", String.valueOf(SdkManager.payData.getMoney()));
        params.put("serverId", SdkManager.payData.getServerId());
        params.put("roleId", SdkManager.payData.getRoleId());
        // The sign is computed while params holds only money, serverId and roleId, so the fields
        // put after it are not covered; moving this line changes the signature.
        params.put("sign", SdkUrl.getSign(params, "GAME_SECRET_PLACEHOLDER"));
        params.put("extInfo", SdkManager.payData.getExtInfo());
        params.put("roleName", SdkManager.payData.getRoleName());
        params.put("payWayCode", mPayWayCode);
        params.put("product", SdkManager.payData.getProductName());
        // The progress shown here is dismissed in onFinish, however the request ends.
        DaldaRaProgress.getInstance(activity).showProgress("加载中");

        TwitterRestClient.post(SdkUrl.getNewPayUrl("/v2/game/init"), new NewFetchSdkUrlParams(activity).fetchParams(params),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseData) {
                        if (statusCode == 200) {
                            JsonObjectCoder plainCoder = new JsonObjectCoder();
                            Map answer = (Map) plainCoder.decode(new String(responseData), null);
                            // Status 1 means the order was set up; payMode 1, or the yxchannelmain
                            // platform, sends the player to the SDK's web payment page, and any
                            // other payMode pays through the platform SDK with the returned
                            // orderNum and orderMoney.
                            if (Integer.parseInt(answer.get("status").toString()) == 1) {
                                if (Integer.parseInt(answer.get("payMode").toString()) == 1 || SdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")) {
                                    boRanPay(activity, answer.get("payUrl").toString());
                                    return;
                                }
                                final Map orderDataMap = (Map) answer.get("orderInfo");
                                // The platform SDK call is posted to the UI thread; passing null
                                // as the web view selects the listener mapping without a
                                // PayWebView.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        platFormSdkPay(activity, orderDataMap.get("orderNum").toString(),
                                                orderDataMap.get("orderMoney").toString(), null);
                                    }
                                });
                            } else {
                                String msg = answer.get("msg").toString();
                                // Uses mActivity, set by platformPay, which is the same activity
                                // as the argument on this path.
                                Utils.getInstance().toast(mActivity,msg);
                            }
                        } else {
                            // A non-200 answer still counts as a failure: code 222 with the status
                            // code in the message.
                            SdkManager.defaultSDK().getOnPayListener().callBack(222,
                                    "支付失败 pay mode 3（statusCode=" + statusCode + "）");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseData, Throwable error) {
                        SdkManager.defaultSDK().getOnPayListener().callBack(222,
                                "支付失败 pay mode 1（statusCode=" + statusCode + "_error="
                                + (error != null ? error.toString() : "") + "）");
                    }

                    @Override
                    public void onFinish() {
                        DaldaRaProgress.getInstance(activity).dismissProgress();
                    }

        });
    }

}
