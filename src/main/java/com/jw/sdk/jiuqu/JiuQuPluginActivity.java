/*
 * Plugin wrapper that passes the host activity's result, destroy, new-intent, pause, restart,
 * resume, start and stop callbacks to SdkManager.defaultSDK() along with getActivity(). The
 * start-activity, finish, configuration and create hooks are empty. onResume also starts SDK setup
 * in stages: it asks for storage permissions, then phone-state permission, and only then calls
 * JiuQuPlugin.initSDK once.
 */
package com.jw.sdk.jiuqu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jiuwan.sdk.plugin.IPluginActivity;
import com.daldara.game.sdk.SdkManager;

public class JiuQuPluginActivity extends IPluginActivity {

	public JiuQuPluginActivity(Activity activity) {
		super(activity);
	}

	/**
	 * This hook and the other empty ones below drop the call without doing anything.
	 */
	@Override
	public void startActivity(Intent intent) {

	}

	@Override
	public void startActivity(Intent intent, Bundle options) {

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

	}

	@Override
	public void finish() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkManager.defaultSDK().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
		SdkManager.defaultSDK().onDestroy(getActivity());
	}

	@Override
	public void onNewIntent(Intent intent) {
		SdkManager.defaultSDK().onNewIntent(getActivity(), intent);
	}

	@Override
	public void onPause() {
        SdkManager.defaultSDK().onPause(getActivity());
	}

	@Override
	public void onRestart() {
        SdkManager.defaultSDK().onRestart(getActivity());
	}

	@Override
	public void onResume() {
        SdkManager.defaultSDK().onResume(getActivity());
		// Both storage permissions must be granted before phone state is checked; otherwise both
		// are requested with code 1.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// Phone state is requested with code 2 and init is skipped for now. Once the
				// permission dialog closes, the activity resumes, and this method checks again.
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
			} else {
				// The isInit flag stops initSDK from running again on each later resume.
				if (!JiuQuPlugin.isInit) {
					JiuQuPlugin.initSDK(getActivity());
				}
			}
		} else {
			ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
	}

	@Override
	public void onStart() {
		SdkManager.defaultSDK().onStart(getActivity());
	}

	@Override
	public void onStop() {
        SdkManager.defaultSDK().onStop(getActivity());
	}

}
