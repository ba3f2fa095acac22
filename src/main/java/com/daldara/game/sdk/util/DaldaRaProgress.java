/*
 * Keeps one progress dialog per activity. getInstance hands back the shared instance and replaces
 * it when asked for a different activity. showProgress and dismissProgress then show and hide one
 * lazily built dialog whose message can change between calls.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** One progress dialog over an activity, shown while a server call runs. */
public class DaldaRaProgress {
    private static DaldaRaProgress mInstance;
    private final Activity mActivity;
    private ProgressDialog mDialog;

    private DaldaRaProgress(Activity activity) {
        mActivity = activity;
    }

    public static synchronized DaldaRaProgress getInstance(Activity activity) {
        // Activities are compared by identity, so another activity gets a fresh instance with no
        // dialog yet, and the previous instance is no longer returned.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new DaldaRaProgress(activity);
        }
        return mInstance;
    }

    public void showProgress(String msg) {
        // The dialog is built on the first show and reused after that, so later calls only replace
        // the message and show it again.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            // Neither the back key nor a touch outside closes it; only dismissProgress does.
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void dismissProgress() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
