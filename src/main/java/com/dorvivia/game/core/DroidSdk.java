package com.dorvivia.game.core;

import android.content.Intent;

import com.dorvivia.game.bus.SDKEventReceiver;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.core.union.UnionGame;

/**
 * The static face of the SDK: each call goes to UnionGame.create().
 */
public final class DroidSdk {

    public static final class Game {
        public static void init(android.app.Activity activity, SDKParam param) {
            UnionGame.create().init(activity, param);
        }

        public static void login(android.app.Activity activity, SDKParam param) {
            UnionGame.create().login(activity, param);
        }

        public static void pay(android.app.Activity activity, SDKParam param) {
            UnionGame.create().pay(activity, param);
        }

        public static void role(android.app.Activity activity, SDKParam param) {
            UnionGame.create().role(activity, param);
        }

        public static void logout(android.app.Activity activity, SDKParam param) {
            UnionGame.create().logout(activity, param);
        }

        public static void exit(android.app.Activity activity, SDKParam param) {
            UnionGame.create().exit(activity, param);
        }

        public static void registerSDKEventReceiver(SDKEventReceiver receiver) {
            UnionGame.create().registerSDKEventReceiver(receiver);
        }

        public static void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
            UnionGame.create().unregisterSDKEventReceiver(receiver);
        }
    }

    public static final class Activity {
        public static void onCreate(android.app.Activity activity) {
            UnionGame.create().onCreate(activity);
        }

        public static void onStart(android.app.Activity activity) {
            UnionGame.create().onStart(activity);
        }

        public static void onRestart(android.app.Activity activity) {
            UnionGame.create().onRestart(activity);
        }

        public static void onResume(android.app.Activity activity) {
            UnionGame.create().onResume(activity);
        }

        public static void onPause(android.app.Activity activity) {
            UnionGame.create().onPause(activity);
        }

        public static void onStop(android.app.Activity activity) {
            UnionGame.create().onStop(activity);
        }

        public static void onDestroy(android.app.Activity activity) {
            UnionGame.create().onDestroy(activity);
        }

        public static void onNewIntent(android.app.Activity activity, Intent intent) {
            UnionGame.create().onNewIntent(activity, intent);
        }

        public static void onActivityResult(android.app.Activity activity, int requestCode, int resultCode, Intent data) {
            UnionGame.create().onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
