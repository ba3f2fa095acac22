/*
 * Builds the full parameter map for a daldara server call: the call's own parameters plus app id,
 * Android ID, the UserCookies token and the time, then a sign over all of them.
 * SdkManager.platformUidLogin passes the result to TwitterRestClient.post.
 */
package com.daldara.game.sdk.task;

import android.app.Activity;
import android.provider.Settings;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;

import java.util.HashMap;
import java.util.Map;

/** The parameters every daldara server call carries, added to the call's own. */
public class NewFetchSdkUrlParams {
    private final Activity mActivity;

    public NewFetchSdkUrlParams(Activity activity) {
        mActivity = activity;
    }

    /** The call's parameters plus app id, device, signed-in user, time and a sign over them all. */
    public Map<String, String> fetchParams(Map<String, String> params) {
        // A new map, so the caller's map is never changed. The common keys are written after the
        // copy and override any caller keys with the same names.
        Map<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        DaldaRaSdkSetting setting = SdkManager.defaultSDK().getBoRanSdkSetting();
        // Before initSDK this is null, and TwitterRestClient.encode drops null values, so the
        // request then carries no appId at all.
        all.put("appId", setting == null ? null : setting.getAppid());
        all.put("deviceId", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        all.put("userToken", UserCookies.getInstance(mActivity).getToken());
        // Seconds, not milliseconds: 12345 ms becomes "12".
        all.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is computed last, over a map that already holds every other entry, null values
        // included, but not appSign itself.
        all.put("appSign", SdkUrl.getSign(all, setting == null ? "" : setting.getAppkey()));
        return all;
    }
}
