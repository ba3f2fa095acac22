package com.dorvivia.game.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dorvivia.game.compat.LogCompat;
import com.dorvivia.game.core.param.SDKParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Where the game calls report their results and activity callbacks; lifecycle() logs each
 * report.
 */
public final class SDKLifecycle {
    private static final SDKLifecycle sManager = new SDKLifecycle();
    private final Lifecycle mLifecycle = (Lifecycle) Proxy.newProxyInstance(Lifecycle.class.getClassLoader(),
            new Class[]{Lifecycle.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    LogCompat.e("lifecycle " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }
            });

    public static SDKLifecycle manager() {
        return sManager;
    }

    public Lifecycle lifecycle() {
        return mLifecycle;
    }

    public interface Lifecycle {
        void onInitResult(boolean ok, SDKParam param);

        void onLoginResult(boolean ok, SDKParam param);

        void onLogoutResult(boolean ok, SDKParam param);

        void onPayStart(Activity activity, SDKParam param);

        void onPayResult(boolean ok, SDKParam param);

        void onRoleResult(boolean ok, SDKParam param);

        void onExecuteResult(boolean ok, SDKParam param);

        void onExitResult(boolean ok, SDKParam param);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onConfigurationChanged(Activity activity, Configuration config);

        void onCreate(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        void onPause(Activity activity);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onStart(Activity activity);

        void onStop(Activity activity);
    }
}
