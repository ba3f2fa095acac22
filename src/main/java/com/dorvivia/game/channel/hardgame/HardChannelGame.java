/*
 * Routes every SDK call to one of two ChannelSdk delegates, which are loaded by class name through
 * ProxyCompat. The delegate is picked on each call from the login switch in the cached CJInit
 * config. Until init succeeds, all calls except init and onCreate are dropped without calling
 * back. init first runs a splash activity, and only an OK result creates the database and
 * initialises the delegate. login stores the user in mUserParam, and the server-side pay path
 * later reads that user's id and token from it.
 */
package com.dorvivia.game.channel.hardgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dorvivia.game.app.AlertLoading;
import com.dorvivia.game.app.Rctivity;
import com.dorvivia.game.channel.hardgame.http.HardGameHttpClient;
import com.dorvivia.game.channel.hardgame.http.HardGameRequest;
import com.dorvivia.game.channel.hardgame.json.HJPay;
import com.dorvivia.game.channel.json.CJInit;
import com.dorvivia.game.channel.json.CJOrder;
import com.dorvivia.game.channel.selfgame.SelfPublishSplash;
import com.dorvivia.game.compat.ProxyCompat;
import com.dorvivia.game.core.interfaces.ChannelSdk;
import com.dorvivia.game.core.param.PayParam;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.core.param.UserParam;
import com.dorvivia.game.function.Action;
import com.dorvivia.game.function.Consumer;
import com.dorvivia.game.jackson.JacksonManager;
import com.dorvivia.game.rxlite.scheduler.AndroidSchedulers;
import com.dorvivia.game.rxlite.scheduler.Schedulers;

public class HardChannelGame implements ChannelSdk {

    /**
     * Function name for execute that asks the channel SDK for extra pay fields before the server
     * order is placed.
     */
    static final String GET_CHANNEL_PAY_EXTENSION_INFOS = "getChannelPayExtensionInfos";
    /**
     * Function name for execute that tells the self SDK to run its own recharge flow.
     */
    static final String START_SELF_GAME_RECHARGE = "startSelfGameRecharge";
    /**
     * Both delegates are proxies built in the constructor, and the two trailing boolean flags
     * differ between them.
     */
    private ChannelSdk mSelfSdk;
    private ChannelSdk mHardSdk;
    /**
     * Becomes true only inside the delegate's init success callback and is never reset, so it
     * gates almost every forwarded call.
     */
    private boolean mInit;
    private AlertLoading mDialog;
    /**
     * Filled by the login success callback; payController reads its token and id, so it holds data
     * only after a login has succeeded.
     */
    private UserParam mUserParam;

    public HardChannelGame() {
        mInit = false;
        mSelfSdk = (ChannelSdk) ProxyCompat.proxy("com.dorvivia.game.plugin.channel.selfgame.DelegateGame", new Class[]{ChannelSdk.class}, true, true);
        mHardSdk = (ChannelSdk) ProxyCompat.proxy("com.dorvivia.game.hard.ChannelGame", new Class[]{ChannelSdk.class}, true, false);
    }

    /**
     * Re-reads the config on every call, so a changed switch redirects later calls; if reading the
     * config throws, switchLogin returns false and the hard SDK is used.
     */
    private ChannelSdk getChannelSdk() {
        return switchLogin() ? mSelfSdk : mHardSdk;
    }

    /**
     * The self SDK is returned when either switch is on; for example login false and pay true
     * gives mSelfSdk, and only false and false gives mHardSdk.
     */
    private ChannelSdk getPaySdk() {
        return switchLogin() ? mSelfSdk : switchPay() ? mSelfSdk : mHardSdk;
    }

    /**
     * Works in two asynchronous stages: the channel SDK's execute supplies extension fields, then
     * a payment request goes to the server, whose reply chooses between self recharge and channel
     * pay.
     */
    private void payController(final Activity activity, final SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        // A separate PayParam is used so that setting the function name here leaves the caller's
        // sdkParam untouched for the later pay call.
        final PayParam param = new PayParam();
        param.putAll(sdkParam);
        param.setFunction(GET_CHANNEL_PAY_EXTENSION_INFOS);
        getChannelSdk().execute(activity, param,
                new Consumer<SDKParam>() {
                    @Override
                    public void accept(final SDKParam param) {
                        final PayParam payParam = new PayParam();
                        payParam.putAll(sdkParam);
                        // Extension fields are merged after the original ones, so a shared key
                        // takes the extension's value.
                        payParam.putAll(param);
                        payParam.put("price", payParam.getProductAmount());
                        // The buy count is sent as a string, so a count of 3 becomes "3".
                        payParam.put("quantity", "" + payParam.getBuyCount());
                        final HardGameRequest request = HardGameRequest.createHardGame();
                        request.put(payParam.toMap());
                        request.putHeader("token", mUserParam.getUserToken());
                        // The network call runs on the io scheduler and the reply is handled on
                        // the main thread, which lets the branches below touch the activity.
                        HardGameHttpClient.httpClient().payment(request.buildHeader(), request.buildBody())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Consumer<HJPay>() {
                                    @Override
                                    public void accept(HJPay pay) {
                                        if (pay.success()) {
                                            // This path changes the caller's sdkParam, setting its
                                            // function and adding user id and token, before
                                            // handing it on to the self SDK's recharge.
                                            if (pay.switchPay()) {
                                                sdkParam.setFunction(START_SELF_GAME_RECHARGE);
                                                sdkParam.put("userId", mUserParam.getUserId());
                                                sdkParam.put("userToken", mUserParam.getUserToken());
                                                mSelfSdk.execute(activity, sdkParam, succ, error);
                                            } else {
                                                // The delegate is looked up again at reply time;
                                                // this path is reached only when switchLogin was
                                                // false, so it is normally the hard SDK.
                                                getChannelSdk().pay(activity, sdkParam, succ, error);
                                            }
                                        } else {
                                            // A server-reported failure hands the server's message
                                            // to the caller's error callback.
                                            error.accept(pay.message());
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // A transport or parsing failure dismisses any loading
                                        // dialog before the throwable's message is reported.
                                        hideLoading();
                                        error.accept(throwable.getMessage());
                                    }
                                });
                    }
                }, error);
    }

    /**
     * Any throwable while reading the config, including a missing entry, counts as off.
     */
    private boolean switchLogin() {
        boolean switchLogin = false;
        try {
            CJInit cjInit = JacksonManager.manager().get(CJInit.class);
            switchLogin = cjInit.switchLogin();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return switchLogin;
    }

    /**
     * Same fallback as switchLogin: any throwable while reading CJOrder makes the pay switch count
     * as off.
     */
    private boolean switchPay() {
        boolean switchPay = false;
        try {
            CJOrder cjOrder = JacksonManager.manager().get(CJOrder.class);
            switchPay = cjOrder.switchPay();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return switchPay;
    }

    @Override
    public void execute(Activity activity, SDKParam sdkParam, Consumer<SDKParam> succ, Consumer<String> error) {
        // Before init completes the call is ignored and neither callback runs, so callers get no
        // response.
        if (mInit)
            getChannelSdk().execute(activity, sdkParam, succ, error);
    }

    @Override
    public void exit(final Activity activity, SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        if (mInit)
            getChannelSdk().exit(activity, sdkParam, succ, error);
    }

    /**
     * Does nothing when no dialog has been created yet, and any exception while dismissing is
     * printed rather than thrown.
     */
    public void hideLoading() {
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(final Activity activity, final SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        // Deferred so that the database and the delegate's init run only after the splash activity
        // returns OK.
        final Action channelInitAction = new Action() {
            @Override
            public void run() {
                HardDataBase.createDataBase();
                getChannelSdk().init(activity, sdkParam, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        // If the delegate reports an error instead, mInit stays false and later
                        // calls keep being ignored.
                        mInit = true;
                        succ.accept(sdkParam);
                    }
                }, error);
            }
        };
        // Starts the splash activity with request code 0x1001 and waits for its result through
        // Rctivity.
        Rctivity.Builder.waitForResult(new Consumer<Rctivity.ActivityResult>() {
            @Override
            public void accept(Rctivity.ActivityResult activityResult) {
                if (activityResult.isOk()) {
                    channelInitAction.run();
                } else {
                    // A result that is not OK reports the failure, then closes the activity and
                    // ends the process.
                    error.accept("SDK初始化失败");
                    try {
                        activity.finish();
                        System.exit(0);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failure while starting or waiting on the splash activity is only reported;
                // init does not continue and the process is not ended.
                error.accept(throwable.getMessage());
            }
        }).startActivityForResult(activity,
                SelfPublishSplash.splashIntent(activity), 0x1001);
    }

    @Override
    public void login(final Activity activity, SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        if (mInit) {
            getChannelSdk().login(activity, sdkParam, new Consumer<SDKParam>() {
                @Override
                public void accept(SDKParam sdkParam) {
                    // The login result's entries are copied into a fresh UserParam, which is kept
                    // for the pay flow; the caller still receives the original object.
                    mUserParam = (UserParam) new UserParam().putAll(sdkParam);
                    succ.accept(sdkParam);
                }
            }, error);
        }
    }

    @Override
    public void logout(final Activity activity, SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        if (mInit)
            getChannelSdk().logout(activity, sdkParam, succ, error);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mInit)
            getChannelSdk().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mInit)
            getChannelSdk().onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onCreate(Activity activity) {
        // Unlike the other lifecycle calls, onCreate is not gated by mInit, so the delegate sees
        // it before init runs.
        Log.e("hardonCreate", activity.toString());
        getChannelSdk().onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mInit)
            getChannelSdk().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (mInit)
            getChannelSdk().onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        if (mInit)
            getChannelSdk().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mInit)
            getChannelSdk().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        if (mInit)
            getChannelSdk().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (mInit)
            getChannelSdk().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (mInit)
            getChannelSdk().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (mInit)
            getChannelSdk().onStop(activity);
    }

    @Override
    public void pay(final Activity activity, SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        if (mInit) {
            //调用支付接口扩展字段, 发起支付
            if (switchLogin()) {
                // With the login switch on, the self SDK pays directly and the server extension
                // step is skipped.
                getChannelSdk().pay(activity, sdkParam, succ, error);
            } else {
                // Otherwise the server request path runs, and it reads mUserParam.
                payController(activity, sdkParam, succ, error);
            }
        }
    }

    @Override
    public void role(final Activity activity, SDKParam sdkParam, final Consumer<SDKParam> succ, final Consumer<String> error) {
        if (mInit)
            getChannelSdk().role(activity, sdkParam, succ, error);
    }

    /**
     * The dialog is built once and reused, its title is updated on every call, and any exception
     * while showing it is printed rather than thrown.
     */
    public void showLoading(final Activity activity, String title) {
        try {
            if (mDialog == null) {
                mDialog = new AlertLoading().setAlpha(0.5F).setBackPressable(false).setCanceledOnTouchOutside(false);
            }
            mDialog.setTitle(title);
            mDialog.show(activity,
                    "game_activity_recharge_loading_dialog");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
