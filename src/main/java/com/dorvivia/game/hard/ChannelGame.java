/*
 * Adapts the game's channel interface to the CC payment SDK and a hard-game backend, and forwards
 * each activity lifecycle call to the CCPaySdk singleton. init shows a splash and registers a
 * logout listener that re-runs login two seconds later. login stores its callbacks and activity in
 * fields; ccLogin then requests permissions, runs the SDK login and exchanges the SDK user for a
 * backend account kept in mAuthParam. role uploads the role to the backend and builds
 * mPlayUserInfo, which pay and logout reuse. So calls must come in the order init, login, role,
 * pay: getChannelExtension and uploadZyRole read mAuthParam, and pay fails without mPlayUserInfo.
 */
package com.dorvivia.game.hard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.game.bus.EventPublisher;
import com.dorvivia.game.channel.hardgame.AbsChannelSdk;
import com.dorvivia.game.channel.hardgame.AuthParam;
import com.dorvivia.game.channel.hardgame.HardDataBase;
import com.dorvivia.game.channel.hardgame.http.HardGameHttpClient;
import com.dorvivia.game.channel.hardgame.http.HardGameRequest;
import com.dorvivia.game.channel.hardgame.json.HJPay;
import com.dorvivia.game.channel.hardgame.json.HJRole;
import com.dorvivia.game.channel.hardgame.json.HJUser;
import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.compat.ToastCompat;
import com.dorvivia.game.core.param.PayParam;
import com.dorvivia.game.core.param.RoleParam;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.core.param.UserParam;
import com.dorvivia.game.function.Consumer;
import com.dorvivia.game.jackson.JacksonManager;
import com.dorvivia.game.rxlite.scheduler.AndroidSchedulers;
import com.dorvivia.game.rxlite.scheduler.Schedulers;
import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.OnPermissionsListener;
import com.garnorio.ccsdk.SdkExitAppListener;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ChannelGame extends AbsChannelSdk {
    /**
     * Backend account from the latest successful login. It is null until then, and is read by
     * getChannelExtension, uploadZyRole and role.
     */
    private AuthParam mAuthParam;
    /**
     * Role snapshot built by role. pay and logout reuse the same object, changing only its data
     * type before each submit.
     */
    private PlayUserInfo mPlayUserInfo;
    /**
     * Guards the backend login so a second SDK success while a request is still in flight is
     * dropped. It is cleared when the request succeeds, is refused or errors.
     */
    private boolean mLoginStart = false;
    /**
     * With isSplashed below, makes init's SDK setup and splash one-time per instance even when
     * init is called again.
     */
    private boolean isInit = false;
    private boolean isSplashed = false;
    /**
     * succ, activity and failed come from the latest login call. ccLogin, including the automatic
     * re-login after logout, reports to these, not to new callbacks.
     */
    private Consumer<SDKParam> succ;
    /**
     * Used by ccLogin for the SDK login and by the floating window shown after a successful
     * backend login.
     */
    private Activity activity;

    private Consumer<String> failed;

    @Override
    protected void getChannelExtension(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        // The backend openId is sent as certificate, so this needs a completed login, since
        // mAuthParam is set only there.
        SDKParam p = new SDKParam();
        p.put("certificate", mAuthParam.getOpenId());
        p.put("payWay", "chong");
        succ.accept(p);
    }

    @Override
    public void onCreate(Activity activity) {
        CCPaySdk.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        CCPaySdk.getInstance().onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        CCPaySdk.getInstance().onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        CCPaySdk.getInstance().onStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        CCPaySdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        CCPaySdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        CCPaySdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        CCPaySdk.getInstance().handleIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        CCPaySdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        CCPaySdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResultCode) {
        CCPaySdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResultCode);
    }

    @Override
    public void init(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        // The splash is attempted and the CC SDK initialised at most once; succ is called once for
        // every call.
        if (!isSplashed) {
            try {
                // A failure to start the splash is printed and ignored. isSplashed is still set
                // afterwards, so it is never retried.
                activity.startActivity(new Intent(activity, SplashActivity.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            isSplashed = true;
        }
        if (!isInit) {
            CCPaySdk.getInstance().init(activity);
            CCPaySdk.getInstance().setOnLoginOutListener(new SdkLogoutListener() {
                @Override
                public void onLoginOut() {
                    //注销成功
                    EventPublisher.instance().publish(13);
                    EventPublisher.instance().publish(1);
                    // handler was created on the constructing thread, so the re-login runs there
                    // two seconds later with the callbacks saved by the last login call.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ccLogin();
                        }
                    }, 2000);
                }
            });
            isInit = true;
        }
        // Called on every init, including repeats, with param passed back unchanged.
        succ.accept(param);
    }


    @Override
    public void login(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        Log.e("chongchong", "cc调用登录");
        // Kept in fields so later SDK callbacks, and re-logins started by the logout listener,
        // report to the same caller.
        this.succ = succ;
        this.failed = failed;
        this.activity = activity;
        ccLogin();
    }

    private void ccLogin() {
        // Login only starts once permissions succeed. A denied or cancelled request, and a failed
        // or cancelled SDK login, report through failed.
        CCPaySdk.getInstance().requestPermission(2000, new OnPermissionsListener() {
            @Override
            public void onSuccess(int what) {
                CCPaySdk.getInstance().login(activity, true, new SdkLoginListener() {
                    @Override
                    public void onLoginSuccess(SdkUser sdkUser) {
                        // A duplicate success while a backend request is pending returns without
                        // calling succ or failed.
                        if (mLoginStart) {
                            return;
                        }
                        mLoginStart = true;

                        // The SDK user name is sent as both certificate and username, logintime is
                        // epoch milliseconds, and the SDK token goes as csign.
                        HardGameRequest request = HardGameRequest.createHardGame();
                        request.put("hardcoreName", "chong");
                        request.put("certificate", sdkUser.userName);
                        request.put("username", sdkUser.userName);
                        request.put("logintime", String.valueOf(System.currentTimeMillis()));
                        request.put("csign", sdkUser.token);

                        // The request runs on the io scheduler, and the results are delivered on
                        // the main thread, where the callbacks, toasts and SDK calls run.
                        HardGameHttpClient.httpClient()
                                .login(request.buildHeader(), request.buildBody())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<HJUser>() {
                                    @Override
                                    public void accept(HJUser hjUser) {
                                        if (hjUser != null && hjUser.success()) {
                                            // A fresh AuthParam replaces any earlier login.
                                            mAuthParam = AuthParam.with(null);
                                            mAuthParam.setOpenId(hjUser.getOpenId())
                                                    .setUserName(hjUser.getUserName())
                                                    .setPassword(hjUser.getPassword())
                                                    .setUserId(hjUser.getUserId())
                                                    .setUserType("chong")
                                                    .setUserToken(hjUser.getToken());
                                            // When the backend returns no openId, the SDK user
                                            // name is used instead, so saveUserRoleInfo and
                                            // getChannelExtension get a value.
                                            if (TextUtils.isEmpty(hjUser.getOpenId())) {
                                                mAuthParam.setOpenId(sdkUser.userName);
                                            }

                                            // A null role means the record is stored as a login,
                                            // with empty role and server names.
                                            saveUserRoleInfo(mAuthParam, null);

                                            UserParam userParam = new UserParam();
                                            // Only the user id and token are returned to the game.
                                            userParam.setUserId(hjUser.getUserId()).setUserToken(hjUser.getToken());
                                            CCPaySdk.getInstance().showFloating(activity);
                                            CCPaySdk.getInstance().onResume(activity);
                                            succ.accept(userParam);

                                        } else {
                                            // A refusal toasts and reports the backend's message.
                                            // A null response uses the generic unknown-error text
                                            // for both.
                                            if (hjUser != null) {
                                                showToast(hjUser.message());
                                                failed.accept(hjUser.message());
                                            } else {
                                                showToast("未知的错误");
                                                failed.accept("未知的错误");
                                            }

                                        }
                                        // Cleared on both branches so the next SDK login success
                                        // is handled.
                                        mLoginStart = false;
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // getMessage may be null. showToast then shows its
                                        // fallback, while failed receives null.
                                        showToast(throwable.getMessage());
                                        failed.accept(throwable.getMessage());
                                        mLoginStart = false;
                                    }
                                });
                    }

                    @Override
                    public void onLoginFail(String message) {
                        // The SDK's message is ignored, and a fixed login-failed text is shown and
                        // reported.
                        showToast("登录失败");
                        failed.accept("登录失败");
                    }

                    @Override
                    public void onLoginCancel() {
                        showToast("登录取消");
                        failed.accept("登录取消");
                    }
                });
            }

            @Override
            public void onFail(int what) {
                // Permission failure and cancel report the same texts as the SDK login, but
                // without a toast.
                failed.accept("登录失败");
            }

            @Override
            public void onCancel() {
                failed.accept("登录取消");
            }

            @Override
            public boolean onShowTipDialog() {
                return false;
            }

            @Override
            public String getPermissionTip() {
                return null;
            }
        });
    }

    @Override
    public void logout(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        // Neither succ nor failed is called here.
        CCPaySdk.getInstance().logout(activity);
        // role data only exists once a role has been submitted
        if (mPlayUserInfo != null) {
            // The shared snapshot keeps data type 5 until the next role or pay changes it.
            mPlayUserInfo.setDataType(5);
            CCPaySdk.getInstance().submitExtraData(mPlayUserInfo);
        }
    }

    @Override
    public void role(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        // The backend upload is asynchronous and its result is ignored, so it neither delays nor
        // fails this call.
        uploadZyRole(param);
        try {
            // Any error while copying or storing the role is printed and swallowed, so the SDK
            // submit below still runs.
            saveUserRoleInfo(mAuthParam, (RoleParam) new RoleParam().putAll(param));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        RoleParam roleParam = (RoleParam) new RoleParam().putAll(param);

        // Each role call replaces the snapshot, so pay always uses the most recently submitted
        // role.
        mPlayUserInfo = new PlayUserInfo();

        mPlayUserInfo.setDataType(3);
        // Server id and level must be numeric strings. A NumberFormatException is not caught
        // here. A money count that is not digits (such as a placeholder) counts as 0.
        mPlayUserInfo.setServerID(Integer.parseInt(roleParam.getServerId()));
        mPlayUserInfo.setServerName(roleParam.getServerName());
        // String.valueOf turns a null count into "null", which fails the digit test and gives 0.
        // For example "1500" gives 1500 and "1.5k" gives 0.
        mPlayUserInfo.setMoneyNum(String.valueOf(roleParam.getRoleMoneyCount()).matches("\\d+")
                ? Long.parseLong(roleParam.getRoleMoneyCount()) : 0);
        long createRoleTime = 0;
        try {
            // The time is read in the device's default time zone, and the milliseconds are divided
            // by 1000 to give seconds. An unparsable string leaves createRoleTime at 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createRoleTime = (sdf.parse(roleParam.getCreateRoleTime()).getTime() / 1000);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        mPlayUserInfo.setRoleCreateTime(createRoleTime);
        // Gender is 1 only for the exact male label; any other text gives 0.
        mPlayUserInfo.setRoleGender(roleParam.getRoleSex().equals("男") ? 1 : 0);
        mPlayUserInfo.setRoleID(roleParam.getRoleId());
        mPlayUserInfo.setRoleLevel(Integer.parseInt(roleParam.getRoleLevel()));
        // In seconds since the epoch, as the create time above.
        mPlayUserInfo.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
        mPlayUserInfo.setRoleName(roleParam.getRoleName());
        mPlayUserInfo.setVip(roleParam.getVipLevel());

        // Submitted with data type 3, after which succ returns the caller's param unchanged.
        CCPaySdk.getInstance().submitExtraData(mPlayUserInfo);
        succ.accept(param);
    }

    private void uploadZyRole(SDKParam param) {

        HardGameRequest request = HardGameRequest.createHardGame();
        // Every role field goes into the body, and the login token goes in the header.
        request.put(param.toMap());
        request.putHeader("token", mAuthParam.getUserToken());

        HardGameHttpClient.httpClient()
                .role(request.buildHeader(), request.buildBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HJRole>() {
                    @Override
                    public void accept(HJRole hjRole) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    @Override
    public void pay(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        // The product name and amount for the SDK are read from this copy of param.
        PayParam payParam = (PayParam) new PayParam().putAll(param);

        // The order comes from the HJPay cached in JacksonManager. When it is missing or
        // unsuccessful, or no role was submitted yet (mPlayUserInfo exists only after role), the
        // pay fails.
        HJPay jsonPay = JacksonManager.manager().get(HJPay.class);
        if (jsonPay != null && jsonPay.success() && mPlayUserInfo != null) {
            // The shared snapshot keeps data type 4 after this payment until role or logout
            // changes it.
            mPlayUserInfo.setDataType(4);
            // The backend order id is passed as the SDK order, with the role snapshot attached and
            // empty strings in two other slots.
            CCPaySdk.getInstance().pay4OLGame(activity, jsonPay.getOrderId(), "", payParam.getProductName(),
                    payParam.getProductAmount(), "",
                    mPlayUserInfo, new SdkPayListener() {
                        @Override
                        public void onPayResult(int status, String partnerTransactionNo, String money) {
                            String toastText = "";
                            // Codes 200 to 204 map to messages. Any other code leaves the text
                            // empty, so showToast shows its fallback. Only 200 reports success.
                            switch (status) {
                                case 203:
                                    toastText += "支付取消\n";
                                    break;
                                case 201:
                                    toastText += "支付失败\n";
                                    break;
                                case 200:
                                    toastText += "支付成功\n";
                                    break;
                                case 202:
                                    toastText += "支付结果未知\n";
                                    break;
                                case 204:
                                    toastText += "取消实名认证\n";
                                    break;
                            }
                            showToast(toastText);
                            // failed receives the mapped text, including its trailing newline, or
                            // an empty string for an unmapped code.
                            if (status == 200) succ.accept(param);
                            else failed.accept(toastText);
                        }
                    });


        } else {
            failed.accept("支付失败");
        }

    }

    @Override
    public void exit(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        // The process ends only through the SDK's exit callback. succ and failed are never called.
        CCPaySdk.getInstance().exitApp(activity, true, new SdkExitAppListener() {
            @Override
            public void onExitApp() {
                System.exit(0);
            }
        });
    }

    private void showToast(String toast) {
        // Null or empty text becomes the generic unknown-error message, so every call shows a
        // toast.
        ToastCompat.longShow(!TextUtils.isEmpty(toast) ? toast : "未知的错误");
    }

    /**
     * Built when the instance is constructed, so posted runnables run on that thread's Looper. It
     * is used only for the delayed re-login.
     */
    Handler handler = new Handler();

    private void saveUserRoleInfo(AuthParam authParam, RoleParam roleParam) {

        try {

            // Nothing is stored without both a user id and an openId; for example, a login whose
            // backend returned no user id is skipped.
            if (authParam == null || TextUtils.isEmpty(authParam.getUserId()) ||
                    TextUtils.isEmpty(authParam.getOpenId())) {
                return;
            }

            LogCompat.e("saveUserRoleInfo on " + (roleParam == null ? "unionLogin" : "submitRole"));

            // The user id is the unique key of the stored record.
            String uniqueId = authParam.getUserId();

            // The account fields are always written. Role and server names are filled only for a
            // role submit, and the last four values are written empty.
            HardDataBase.writeChannelUserInfoToDataBase(uniqueId,
                    authParam.getOpenId(),
                    authParam.getChannelName(),
                    authParam.getUserId(),
                    authParam.getUserToken(),
                    authParam.getUserName(),
                    authParam.getPassword(),
                    roleParam == null ? "" : roleParam.getRoleName(),
                    roleParam == null ? "" : roleParam.getServerName(),
                    authParam.getUserType(),
                    "",
                    "",
                    "",
                    "");
        } catch (Throwable e) {
            // A storage failure is only printed, so login and role carry on.
            e.printStackTrace();
        }

    }

}
