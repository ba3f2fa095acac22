/*
 * Process-wide singleton that games drive through lifecycle hooks and calls. It remembers the
 * application and the latest activity, signs in with an id kept per install, and holds the
 * returned user for role reports. Payment opens the order screen for a result, and
 * onActivityResult maps its status to one pending SdkPayListener. Permission requests likewise
 * keep one pending listener for onRequestPermissionsResult, so both kinds of result only arrive if
 * the host activity forwards those callbacks.
 */
package com.garnorio.ccpay.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnorio.ccpay.R;
import com.garnorio.ccpay.app.user.MyOrderCCSdkActivity;
import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.http.request.CcLoginRequest;
import com.garnorio.ccpay.http.request.CcRoleRequest;
import com.garnorio.ccpay.http.request.RequestListener;
import com.garnorio.ccpay.utils.account.LoginManager;
import com.garnorio.ccsdk.OnPermissionsListener;
import com.garnorio.ccsdk.SdkExitAppListener;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The CC channel SDK's facade: keeps the application and the current activity, signs the device's
 * CC account in, shows the floating account button, reports roles, opens the order screen and asks
 * before the game exits. The CC account service can't be had here: sign-in is a plain stand-in
 * that signs this install's account in against the CC server's address (manifest "cc.server").
 */
public class CCPaySdk {
    /**
     * Request code that onActivityResult matches to know a result comes from the order screen.
     */
    static final int PAY_REQUEST = 0x6C01;
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE"};
    /**
     * Created eagerly at class load, so every caller shares its state.
     */
    private static final CCPaySdk INSTANCE = new CCPaySdk();
    private Application mApplication;
    /**
     * The activity that last called onCreate, onResume, init or login; cleared only when that same
     * activity is destroyed.
     */
    private Activity mActivity;
    /**
     * Set by a successful login; until then role reports carry no account.
     */
    private SdkUser mUser;
    private View mFloating;
    private SdkLogoutListener mLogoutListener;
    private SdkPayListener mPayListener;
    private OnPermissionsListener mPermissionsListener;
    /**
     * The request code of the pending permission request, matched against the code that comes
     * back.
     */
    private int mPermissionsWhat;

    public static CCPaySdk getInstance() {
        return INSTANCE;
    }

    public void attachBaseContext(Application app, Context base) {
        mApplication = app;
    }

    public void onCreate(Application app) {
        mApplication = app;
    }

    public void onTerminate() {
    }

    public void onConfigurationChanged(Application app, Configuration newConfig) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Comparing first keeps a newer, already resumed activity from being cleared by an older
        // activity's late destroy.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    public void handleIntent(Activity activity, Intent intent) {
    }

    public void init(Activity activity) {
        mActivity = activity;
        // An application set earlier is kept; the activity's application only fills a gap.
        if (mApplication == null) {
            mApplication = activity.getApplication();
        }
    }

    public void setOnLoginOutListener(SdkLogoutListener listener) {
        mLogoutListener = listener;
    }

    /**
     * Answers at once when the SDK's permissions are held; else asks for the missing ones with the
     * request code what and answers from onRequestPermissionsResult.
     */
    public void requestPermission(int what, OnPermissionsListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Needs a current activity, so init, onCreate or onResume must have run first.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess(what);
        } else {
            // Only one request can be pending: a second call with missing permissions replaces the
            // listener and the code.
            mPermissionsListener = listener;
            mPermissionsWhat = what;
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), what);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionsListener listener = mPermissionsListener;
        // A result for another request code, or one with nothing pending, is ignored and leaves
        // any pending listener in place.
        if (listener == null || requestCode != mPermissionsWhat) {
            return;
        }
        // Cleared before answering so each request is answered once.
        mPermissionsListener = null;
        // Android hands back empty results when a permission request is interrupted, and that is
        // reported here as a cancel.
        if (grantResults == null || grantResults.length == 0) {
            listener.onCancel();
            return;
        }
        // One denied permission fails the whole request; success needs every permission granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onFail(requestCode);
                return;
            }
        }
        listener.onSuccess(requestCode);
    }

    /**
     * Signs the device's CC account in against the CC server and makes it the current account.
     */
    public void login(Activity activity, boolean autoLogin, final SdkLoginListener listener) {
        mActivity = activity;
        // Uses mApplication, so the application must already have been given through
        // attachBaseContext, onCreate or init; the answer arrives on the main thread.
        new CcLoginRequest(mApplication, deviceAccount(mApplication), new RequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                mUser = new SdkUser(data.optString("userName"), data.optString("token"));
                // The user is stored here and in LoginManager before the game hears of success.
                LoginManager.getInstance().setLogin(mUser.userName, mUser.token);
                listener.onLoginSuccess(mUser);
            }

            @Override
            public void onFailure(String msg) {
                listener.onLoginFail(msg);
            }
        }).postRequest();
    }

    /** The CC account of this install: one id kept in the SDK's preferences. */
    private static String deviceAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ccpay_sdk", Context.MODE_PRIVATE);
        // The first call makes a random UUID and stores it; later calls return the same id, so the
        // account stays the same until app data is cleared.
        String id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        return id;
    }

    /**
     * A floating account button on the activity; a tap signs the account out.
     */
    public void showFloating(final Activity activity) {
        // Removing first leaves at most one button, even when called again or for another
        // activity.
        removeFloating();
        TextView button = new TextView(activity);
        button.setText(R.string.hard_cc_floating);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.hard_floating);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(activity);
            }
        });
        // 48 dp in pixels, truncated: density 1.5 gives 72 and density 2.0 gives 96.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Laid over the activity's content at the start edge, centered vertically.
        activity.addContentView(button, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        mFloating = button;
    }

    private void removeFloating() {
        if (mFloating != null && mFloating.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFloating.getParent()).removeView(mFloating);
        }
        // Nulled even when the button was no longer attached.
        mFloating = null;
    }

    /**
     * Ends the account and tells the logout listener. Role reports still name the user who left.
     */
    public void logout(Activity activity) {
        removeFloating();
        // Clears the account held by LoginManager; the logout listener is optional.
        LoginManager.getInstance().setLogin(null, null);
        if (mLogoutListener != null) {
            mLogoutListener.onLoginOut();
        }
    }

    /**
     * Reports the role to the CC server for the current account; the answer is only logged.
     */
    public void submitExtraData(PlayUserInfo info) {
        // With a null mUser the role is sent without account fields, and a success answer is
        // ignored.
        new CcRoleRequest(mApplication, mUser, info, new RequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFailure(String msg) {
                Log.e("CCPaySdk", "submitExtraData: " + msg);
            }
        }).postRequest();
    }

    /**
     * Opens the order screen for the order; its status reaches the listener through
     * onActivityResult.
     */
    public void pay4OLGame(Activity activity, String transactionNo, String productId, String productName,
                           String amount, String ext, PlayUserInfo info, SdkPayListener listener) {
        // Replaces any earlier pay listener, so only the latest payment is reported.
        mPayListener = listener;
        // amount fills both money and orderAmount, and transactionNo fills both
        // partnerTransactionNo and transactionNo; the order screen reads these extras in onCreate.
        Intent intent = new Intent(activity, MyOrderCCSdkActivity.class)
                .putExtra("money", amount)
                .putExtra("partnerTransactionNo", transactionNo)
                .putExtra("productId", productId)
                .putExtra("orderAmount", amount)
                .putExtra("transactionNo", transactionNo)
                .putExtra("productName", productName)
                .putExtra("ext", ext);
        activity.startActivityForResult(intent, PAY_REQUEST);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no pending listener, are left alone.
        if (requestCode != PAY_REQUEST || mPayListener == null) {
            return;
        }
        SdkPayListener listener = mPayListener;
        // Cleared before calling so each payment is reported once.
        mPayListener = null;
        if (data == null) {
            // No result data, as when the screen ends without setting a result, counts as status
            // 203 with an empty number and money.
            listener.onPayResult(203, "", "");
        } else {
            // A result without a status reads as 202; the number and money come from the result
            // extras and are null when absent.
            listener.onPayResult(data.getIntExtra("status", 202), data.getStringExtra("partnerTransactionNo"),
                    data.getStringExtra("money"));
        }
    }

    /**
     * Asks before the game exits (unless confirm is false); only a confirmation calls the listener.
     */
    public void exitApp(Activity activity, boolean confirm, final SdkExitAppListener listener) {
        if (!confirm) {
            listener.onExitApp();
            return;
        }
        // The cancel button has no listener, so it only closes the dialog and the game keeps
        // running.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.hard_cc_exit_title)
                .setMessage(R.string.hard_cc_exit_message)
                .setPositiveButton(R.string.hard_cc_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitApp();
                    }
                })
                .setNegativeButton(R.string.hard_cc_exit_cancel, null)
                .show();
    }
}
