/*
 * Turns the game's SDK calls into calls on a publisher SDK and reports every outcome back to the
 * game. Each public method logs the call, then hands its work to UiThreadCompat.runNow, which
 * forwards to mPublishSdk. Methods with a result pass success and failure consumers; each consumer
 * publishes a numbered event through EventPublisher and then, or first, reports to SDKLifecycle's
 * lifecycle. Activity callbacks forward to the publisher and then to SDKLifecycle, except
 * onDestroy, which clears the receiver list and notifies SDKLifecycle before the publisher. init,
 * onCreate and onResume also record the current Activity in Constants. create() returns a
 * ProxyCompat proxy built from this class's name rather than a plain instance.
 */
package com.dorvivia.game.core.union;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.game.Constants;
import com.dorvivia.game.bus.EventPublisher;
import com.dorvivia.game.bus.SDKEventReceiver;
import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.compat.ProxyCompat;
import com.dorvivia.game.compat.UiThreadCompat;
import com.dorvivia.game.core.interfaces.ChannelSdk;
import com.dorvivia.game.core.interfaces.GameSdk;
import com.dorvivia.game.core.interfaces.PublishSdk;
import com.dorvivia.game.core.param.PayParam;
import com.dorvivia.game.core.param.RoleParam;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.core.param.UserParam;
import com.dorvivia.game.function.Consumer;
import com.dorvivia.game.lifecycle.SDKLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnionGame implements GameSdk {

    /**
     * Both SDK proxies are field initialisers, so they are resolved from Constants each time an
     * instance is constructed and are never reassigned afterwards.
     */
    private ChannelSdk mChannelSdk = (ChannelSdk) ProxyCompat.proxy(Constants.Channel.getSdk(), new Class[]{ChannelSdk.class}, true, false);
    private PublishSdk mPublishSdk = (PublishSdk) ProxyCompat.proxy(Constants.Publish.getSdk(), new Class[]{PublishSdk.class}, true, false);
    /**
     * Holds receivers added by registerSDKEventReceiver. Individual list operations are
     * synchronised, and onDestroy empties the list wholesale.
     */
    private List<SDKEventReceiver> mReceivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    public static GameSdk create() {
        return Holder.holder;
    }

    /**
     * Asks for READ_PHONE_STATE with request code 1 only when it is not yet granted. The answer
     * arrives in the Activity's onRequestPermissionsResult, which onRequestPermissionsResult below
     * relays. The annotation only silences the API-level warning; checkSelfPermission and
     * requestPermissions exist from API 23, so callers must check the version themselves.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestReadPhoneState(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * The failure consumer ignores the error text: both outcomes publish the caller's original
     * param (event 20 or 21) and pass it to onExecuteResult.
     */
    @Override
    public void execute(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.execute(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        // The outer param is published, not the sdkParam the publisher hands back,
                        // so any values the publisher adds are not forwarded.
                        EventPublisher.instance().publish(20, param);
                        SDKLifecycle.manager().lifecycle().onExecuteResult(true, param);
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        EventPublisher.instance().publish(21, param);
                        SDKLifecycle.manager().lifecycle().onExecuteResult(false, param);
                    }
                });
            }
        });
    }

    /**
     * Exit reports to SDKLifecycle before publishing events 15 or 16. This is the reverse of the
     * order used by execute and init, and neither event carries a payload.
     */
    @Override
    public void exit(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.exit(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        SDKLifecycle.manager().lifecycle().onExitResult(true, param);
                        EventPublisher.instance().publish(15);
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        SDKLifecycle.manager().lifecycle().onExitResult(false, param);
                        EventPublisher.instance().publish(16);
                    }
                });
            }
        });
    }

    @Override
    public void init(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        // The Activity is recorded in Constants before the init work is handed to runNow, so it is
        // set even if the publisher's init fails.
        Constants.setActivity(activity);
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.init(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        EventPublisher.instance().publish(1);
                        SDKLifecycle.manager().lifecycle().onInitResult(true, param);
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        EventPublisher.instance().publish(2);
                        SDKLifecycle.manager().lifecycle().onInitResult(false, param);
                    }
                });
            }
        });
    }

    @Override
    public void login(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.login(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        // Copies every entry the publisher returned into a fresh UserParam; the
                        // cast shows putAll's return type is wider than UserParam.
                        UserParam userParam = (UserParam) new UserParam().putAll(sdkParam);
                        if (userParam.isRegister()) {

                        }
                        // A publisher success still counts as a failed login when either the user
                        // id or the token is empty. For example, id "123" with an empty token
                        // publishes event 5 with a fixed message and calls onLoginResult(false,
                        // userParam). Only when both are present does event 4 carry the id and
                        // token.
                        if (TextUtils.isEmpty(userParam.getUserId()) || TextUtils.isEmpty(userParam.getUserToken())) {
                            EventPublisher.instance().publish(5, "UID\u6216TOKEN\u4e3a\u7a7a");
                            SDKLifecycle.manager().lifecycle().onLoginResult(false, userParam);
                        } else {
                            EventPublisher.instance().publish(4, userParam.getUserId(), userParam.getUserToken());
                            SDKLifecycle.manager().lifecycle().onLoginResult(true, userParam);
                        }
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        // TextUtils.isEmpty is true for both null and "", so either case is
                        // replaced by a fixed message before event 5 is published.
                        if (TextUtils.isEmpty(error)) {
                            error = "\u767b\u5f55\u5931\u8d25";
                        }
                        EventPublisher.instance().publish(5, error);
                        // The failure path reports the caller's param, since no UserParam was
                        // built.
                        SDKLifecycle.manager().lifecycle().onLoginResult(false, param);
                    }
                });
            }
        });
    }

    @Override
    public void logout(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                // Success publishes event 13 with no payload; a failure publishes event 14 with
                // the publisher's message, or a fixed one when that is empty. Both outcomes report
                // the caller's param.
                mPublishSdk.logout(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        EventPublisher.instance().publish(13);
                        SDKLifecycle.manager().lifecycle().onLogoutResult(true, param);
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        if (TextUtils.isEmpty(error)) {
                            error = "\u767b\u51fa\u5931\u8d25";
                        }
                        EventPublisher.instance().publish(14, error);
                        SDKLifecycle.manager().lifecycle().onLogoutResult(false, param);
                    }
                });
            }
        });
    }

    /**
     * The publisher sees the activity result before SDKLifecycle does. Nothing is filtered by
     * request code, so every result reaches both.
     */
    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onActivityResult(activity, requestCode, resultCode, data);
                SDKLifecycle.manager().lifecycle().onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Activity activity, final Configuration config) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onConfigurationChanged(activity, config);
                SDKLifecycle.manager().lifecycle().onConfigurationChanged(activity, config);
            }
        });
    }

    @Override
    public void onCreate(final Activity activity) {
        LogCompat.printMethod();
        // Like init and onResume, refreshes the Activity held in Constants before anything is
        // forwarded.
        Constants.setActivity(activity);
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onCreate(activity);
                SDKLifecycle.manager().lifecycle().onCreate(activity);
            }
        });
    }

    @Override
    public void onDestroy(final Activity activity) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                // Receivers are dropped without calling detach on them, unlike
                // unregisterSDKEventReceiver. A failure while clearing is printed so the destroy
                // notifications below still run.
                try {
                    mReceivers.clear();
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
                // The order here is SDKLifecycle first, then the publisher, the reverse of every
                // other lifecycle relay in this class.
                SDKLifecycle.manager().lifecycle().onDestroy(activity);
                mPublishSdk.onDestroy(activity);
            }
        });
    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onNewIntent(activity, intent);
                SDKLifecycle.manager().lifecycle().onNewIntent(activity, intent);
            }
        });
    }

    @Override
    public void onPause(final Activity activity) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onPause(activity);
                SDKLifecycle.manager().lifecycle().onPause(activity);
            }
        });
    }

    /**
     * Relays permission results, including those for request code 1 from requestReadPhoneState, to
     * the publisher and then to SDKLifecycle unchanged.
     */
    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                SDKLifecycle.manager().lifecycle().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    public void onRestart(final Activity activity) {
        // Logs through android.util.Log in addition to LogCompat; onStart does the same.
        Log.e("UnionGame", "onRestart");
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onRestart(activity);
                SDKLifecycle.manager().lifecycle().onRestart(activity);
            }
        });
    }

    @Override
    public void onResume(final Activity activity) {
        LogCompat.printMethod();
        // Resuming re-records the Activity, so Constants follows whichever Activity most recently
        // resumed.
        Constants.setActivity(activity);
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onResume(activity);
                SDKLifecycle.manager().lifecycle().onResume(activity);
            }
        });
    }

    @Override
    public void onStart(final Activity activity) {
        Log.e("UnionGame", "onStart");
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onStart(activity);
                SDKLifecycle.manager().lifecycle().onStart(activity);
            }
        });
    }

    @Override
    public void onStop(final Activity activity) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.onStop(activity);
                SDKLifecycle.manager().lifecycle().onStop(activity);
            }
        });
    }

    @Override
    public void pay(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                // onPayStart is reported before the publisher is called, so SDKLifecycle sees the
                // start even if the payment then fails.
                SDKLifecycle.manager().lifecycle().onPayStart(activity, param);
                mPublishSdk.pay(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        // The PayParam is built from the caller's param, not the returned
                        // sdkParam, so event 7 carries the order id the game supplied.
                        PayParam payParam = (PayParam) new PayParam().putAll(param);
                        EventPublisher.instance().publish(7, payParam.getOrderId());
                        SDKLifecycle.manager().lifecycle().onPayResult(true, param);
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        // An empty or null failure message is replaced by a fixed text before
                        // event 8 is published.
                        if (TextUtils.isEmpty(error)) {
                            error = "\u652f\u4ed8\u5931\u8d25(error)";
                        }
                        EventPublisher.instance().publish(8, error);
                        SDKLifecycle.manager().lifecycle().onPayResult(false, param);
                    }
                });
            }
        });
    }

    @Override
    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        LogCompat.printMethod();
        // Null receivers and receivers already in the list are ignored; contains compares with
        // equals, so an equal but distinct receiver is also skipped.
        if (null != receiver && !mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    @Override
    public void role(final Activity activity, final SDKParam param) {
        LogCompat.printMethod();
        UiThreadCompat.runNow(new Runnable() {
            @Override
            public void run() {
                mPublishSdk.role(activity, param, new Consumer<SDKParam>() {
                    @Override
                    public void accept(SDKParam sdkParam) {
                        // Event 26 is published before the RoleParam is built, and onRoleResult
                        // reports the caller's param rather than the converted one.
                        EventPublisher.instance().publish(26);
                        RoleParam roleParam = (RoleParam) new RoleParam().putAll(sdkParam);
                        if (roleParam.getRoleSubmitType() == 100) {

                        }
                        if (roleParam.getRoleSubmitType() == 2) {

                        }
                        if (roleParam.getRoleSubmitType() == 3) {

                        }
                        if (roleParam.getRoleSubmitType() == 4) {

                        }
                        SDKLifecycle.manager().lifecycle().onRoleResult(true, param);
                    }
                }, new Consumer<String>() {
                    @Override
                    public void accept(String error) {
                        // An empty or null failure message is replaced by a fixed text, published
                        // as event 27.
                        if (TextUtils.isEmpty(error)) {
                            error = "\u63d0\u4ea4\u89d2\u8272\u4fe1\u606f\u5931\u8d25";
                        }
                        EventPublisher.instance().publish(27, error);
                        SDKLifecycle.manager().lifecycle().onRoleResult(false, param);
                    }
                });
            }
        });
    }

    @Override
    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        LogCompat.printMethod();
        // detach runs even when the receiver was never registered, because remove's result is not
        // checked.
        if (null != receiver) {
            mReceivers.remove(receiver);
            receiver.detach();
        }
    }

    /**
     * The holder wraps this class's name in a ProxyCompat proxy typed as GameSdk, so callers of
     * create() never hold UnionGame directly. Class initialisation runs once, so every create()
     * call returns the same proxy.
     */
    private static class Holder {
        private static final GameSdk holder = (GameSdk) ProxyCompat.proxy(UnionGame.class.getName(), new Class[]{GameSdk.class}, true, false);
    }
}
