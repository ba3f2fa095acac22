/*
 * Stores the signed-in account name and session token in the private preferences file
 * "daldara_user" through one instance tied to the application context. Both getters return null
 * until setAccount has stored a value.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in daldara account (name and session token), kept on the device. */
public class UserCookies {
    private static UserCookies mInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private UserCookies(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("daldara_user", Context.MODE_PRIVATE);
    }

    public static synchronized UserCookies getInstance(Context context) {
        // Comparing against the application context lets calls from different activities share one
        // instance.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new UserCookies(context.getApplicationContext());
        }
        return mInstance;
    }

    public String getAccount() {
        return mPrefs.getString("account", null);
    }

    public String getToken() {
        return mPrefs.getString("token", null);
    }

    /** Keeps a signed-in account; null forgets it (switch account). */
    public void setAccount(String account, String token) {
        // Both keys are written in one edit, and putString with null removes a key, so the getters
        // then return null; apply updates memory at once and writes to disk in the background.
        mPrefs.edit().putString("account", account).putString("token", token).apply();
    }
}
