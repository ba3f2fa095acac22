/*
 * Forwards the host activity's lifecycle events to DroidSdk.Activity, logging each call under the
 * 指悦_sdk tag first.
 */
package com.daldara.game.sdk.platform.zhiyue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorvivia.game.core.DroidSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;

/**
 * 指悦 SDK 生命周期回调.
 */
public class ZhiYueLifecycleImpl implements IPlatformSdkLifecycle {

  /**
   * 构造方法.
   *
   * @param activity
   *          {@link Activity}
   */
  public ZhiYueLifecycleImpl(Activity activity) {
    Log.e("指悦_sdk", "ZhiYueLifecycleImpl: " + activity);
    // DroidSdk's create notice is sent here, at construction, so building this object is what
    // reports the activity as created.
    DroidSdk.Activity.onCreate(activity);
  }

  @Override
  public void onCreate(Activity activity, Intent intent) {
    // Only logs, because DroidSdk.Activity.onCreate already ran in the constructor; calling it
    // here too would report creation a second time.
    Log.e("指悦_sdk", "onCreate: " + activity + ", " + intent);
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    Log.e("指悦_sdk", "onNewIntent: " + activity + ", " + intent);
    DroidSdk.Activity.onNewIntent(activity, intent);
  }

  @Override
  public void onResume(Activity activity) {
    Log.e("指悦_sdk", "onResume: " + activity);
    DroidSdk.Activity.onResume(activity);
  }

  @Override
  public void onPause(Activity activity) {
    Log.e("指悦_sdk", "onPause: " + activity);
    DroidSdk.Activity.onPause(activity);
  }

  @Override
  public void onStop(Activity activity) {
    Log.e("指悦_sdk", "onStop: " + activity);
    DroidSdk.Activity.onStop(activity);
  }

  @Override
  public void onDestroy(Activity activity) {
    Log.e("指悦_sdk", "onDestroy: " + activity);
    DroidSdk.Activity.onDestroy(activity);
  }

  @Override
  public void onStart(Activity activity) {
    Log.e("指悦_sdk", "onStart: " + activity);
    DroidSdk.Activity.onStart(activity);
  }

  @Override
  public void onRestart(Activity activity) {
    Log.e("指悦_sdk", "onRestart: " + activity);
    DroidSdk.Activity.onRestart(activity);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    Log.e("指悦_sdk", "onActivityResult: " + activity + ", " + requestCode + ", " + resultCode + ", " + data);
    // The request code, result code and data are passed through unchanged after logging.
    DroidSdk.Activity.onActivityResult(activity, requestCode, resultCode, data);
  }

}
