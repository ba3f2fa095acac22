/*
 * Loads the pay page with JavaScript on and exposes platformPay to the page's script. That call is
 * moved to the UI thread and handed, together with the activity and this view, to PlatformPay.
 * close ends the hosting activity.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daldara.game.sdk.platform.PlatformPay;

/**
 * The daldara web pay page (the billing service's page). The page may hand its order to the
 * platform SDK's payment through the "daldara" script bridge; close() ends the page.
 */
public class PayWebView extends WebView {
    private final Activity mActivity;

    public PayWebView(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        getSettings().setJavaScriptEnabled(true);
        // Under this name, script can reach only the methods marked @JavascriptInterface, which
        // here means platformPay alone.
        addJavascriptInterface(this, "daldara");
        loadUrl(url);
    }

    @JavascriptInterface
    public void platformPay(final String orderNum, final String amount) {
        // Bridge calls arrive on a WebView background thread, so the pay call is posted to the UI
        // thread; the order number and amount pass through unchanged as strings.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformPay.getInstance().platFormSdkPay(mActivity, orderNum, amount, PayWebView.this);
            }
        });
    }

    public void close() {
        // This finishes the whole hosting activity, not just this view.
        mActivity.finish();
    }
}
