/*
 * Activity that SdkManager.login opens with KEY_POSITION 1 for daldara's login; with 2 it shows
 * PayWebView on KEY_PAY_URL. Login calls DaldaraSignIn.signIn. Success opens TrumpetLoginDialog,
 * whose switch-account action clears the stored account in UserCookies and signs in again. Failure
 * shows a toast, answers 211 to SdkManager's login listener and finishes. Any other position
 * leaves the activity with no content.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.AutoLoginView;
import com.daldara.game.sdk.view.center.TrumpetLoginDialog;
import com.daldara.game.sdk.view.pay.PayWebView;

import standin.DaldaraSignIn;

/** Daldara's own pages: KEY_POSITION 1 the login page (sign-in, then the trumpet dialog), 2 the web pay page on KEY_PAY_URL. */
public class SDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is absent, which matches neither branch.
        int position = getIntent().getIntExtra("KEY_POSITION", 0);
        if (position == 2) {
            setContentView(new PayWebView(this, getIntent().getStringExtra("KEY_PAY_URL")));
        } else if (position == 1) {
            showLoginPage();
        }
    }

    private void showLoginPage() {
        DaldaraSignIn.signIn(this, new DaldaraSignIn.Callback() {
            @Override
            public void signedIn() {
                new TrumpetLoginDialog(SDKActivity.this, new AutoLoginView.OnSwitchAccountListener() {
                    @Override
                    public void onSwitchAccountListener() {
                        // Clears the stored account before starting the same sign-in again, and
                        // this can repeat any number of times.
                        UserCookies.getInstance(SDKActivity.this).setAccount(null, null);
                        showLoginPage();
                    }
                }).show();
            }

            @Override
            public void failed(String msg) {
                Utils.getInstance().toast(SDKActivity.this, msg);
                // Needs SdkManager.login to have stored a listener; if this activity was opened
                // any other way, the getter returns null.
                SdkManager.defaultSDK().getOnTrumpetLoginListener().callBack(211, msg);
                finish();
            }
        });
    }
}
