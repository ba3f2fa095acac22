/*
 * Collects the parameters of one request into three maps: a body, headers and secrets. The
 * constructor fills the body with an OAID when one is available and with app and device fields,
 * puts a device id and, when set, an ad tag into the headers, then runs the update hook. Every
 * body put first adds a millisecond _timestamp if none is present, and records each new key in
 * mList. buildHeader sorts those keys, joins them as key=value pairs with "&", hashes that string
 * with a fixed suffix through Md5 and stores the result as the sign header. Body changes made
 * after buildHeader are therefore not covered by that sign.
 */
package com.dorvivia.game.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.game.Constants;
import com.dorvivia.game.compat.ApkCompat;
import com.dorvivia.game.compat.MetaCompat;
import com.dorvivia.game.reflect.Reflect;
import com.dorvivia.game.util.Device;
import com.dorvivia.game.util.Md5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMap {

    /**
     * Request body. It only ever holds non-empty keys and values, because put goes through add.
     */
    private Map<String, String> mHashMap = new HashMap<>();
    /**
     * Filled only by putSecret and handed out by getSecret. It takes no part in the sign.
     */
    private Map<String, String> mSecretMap = new HashMap<>();
    /**
     * Headers, filled by putHeader, device and buildHeader, with the same non-empty rule as the
     * body.
     */
    private Map<String, String> mHeadersMap = new HashMap<>();
    private String function;
    /**
     * Body keys in first-insertion order, with no duplicates. Only put adds to it, and buildHeader
     * and buildH5header sort it in place. remove takes the key out of it too.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Always null when the constructor calls getOaid, so the provider is asked again for each new
     * instance.
     */
    private String oaid;


    /**
     * The first put made during construction stamps _timestamp. A request built now and sent later
     * therefore carries its construction time, not its send time.
     */
    public RequestMap(String function) {
        this.function = function;
        getOaid();
        device(Constants.getApplication());
        update(Constants.getApplication());
    }

    /**
     * Stores the pair only when both key and value are non-empty, and reports whether it did. put
     * relies on the result to keep mList in step with mHashMap, so put("imei", "") changes neither
     * of them.
     */
    private boolean add(Map<String, String> map, String key, String value) {
        boolean added = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            added = true;
            map.put(key, value);
        }
        return added;
    }

    /**
     * Empty hook that the constructor runs last, after the device fields are in place. A subclass
     * override can add or replace fields, but it runs before that subclass's own field
     * initializers.
     */
    protected void update(Context context) {

    }

    /**
     * Looks up OaidProvider by name through Reflect, asks isSupport, and only then asks for the
     * id. When isSupport is false, oaid stays null. When any of these calls throws, oaid becomes
     * "". In both cases add puts nothing.
     */
    private void getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            try {
                if ((boolean) Reflect.on("com.dorvivia.game.channel.OaidProvider").call("isSupport").get()) {
                    oaid = Reflect.on("com.dorvivia.game.channel.OaidProvider").call("getOaid").get();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                oaid = "";
            }
        }
        if (!TextUtils.isEmpty(oaid)) {
            put("oaid", oaid);
        }
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private static String imei(Context context) {
        String imeiNumber;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeiNumber = tm.getImei();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imeiNumber = tm.getDeviceId(0);
            } else {
                imeiNumber = tm.getDeviceId();
            }
            // When the id read above is empty, the Android ID is sent in the imei field instead.
            if (TextUtils.isEmpty(imeiNumber)) {
                imeiNumber = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Throwable e) {
            imeiNumber = "__none__";
            e.printStackTrace();
        }
        return imeiNumber;
    }

    /**
     * Removes every space character but no other whitespace, so "Pixel 7" becomes "Pixel7". A null
     * input throws inside the try and yields "unknown".
     */
    public static String replaceString(String str) {
        String newString = "unknown";
        try {
            newString = str.replaceAll(" ", "");
        } catch (Exception ignored) {
        }
        return newString;
    }

    /**
     * Appends the fixed secret string to the sign text, logs the unsalted text at error level, and
     * returns Md5.md5 of the combined string.
     */
    public static String signHeader(String sign) {
        String secret = "SIGN_SECRET_PLACEHOLDER";
        Log.e("basesign", sign);
        return Md5.md5(sign + secret);
    }

    protected void sign(String sign) {
        String secret = "SIGN_SECRET_PLACEHOLDER";
        Log.e("basesign", sign);
        Md5.md5(sign + secret);
    }

    @SuppressLint("MissingPermission")
    protected void device(Context context) {
        String os = Build.VERSION.RELEASE;
        String sdkVersion = "" + Build.VERSION.SDK_INT;
        String product = Build.PRODUCT;
        String manufacture = Build.MANUFACTURER;
        String boardSupplier = Build.BOARD;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String serialNumber = "serial";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getSerial throws a SecurityException on O and later without phone-state
                // permission. The catch then keeps the default "serial".
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
        } catch (Exception ignored) {
        }
        String imei = imei(context);
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version code is turned into text by concatenating it with "".
        put("gameVersion", "" + ApkCompat.getVersionCode(context));
        put("gameVersionName", ApkCompat.getVersionName(context));
        put("packageName", context.getPackageName());
        put("deviceSupplier", replaceString(boardSupplier));
        put("deviceBrand", replaceString(brand));
        put("deviceModel", replaceString(model));
        put("deviceSn", replaceString(serialNumber));
        put("androidId", replaceString(androidId));
        put("imei", replaceString(imei));
        put("os", replaceString(os));
        put("osVersion", replaceString(sdkVersion));
        put("product", replaceString(product));
        put("manufacture", replaceString(manufacture));
        putHeader("did", replaceString(Device.deviceId(context)));

        String adTag = MetaCompat.adTag();
        if (!TextUtils.isEmpty(adTag)) {
            putHeader("adTag", adTag);
        }
    }

    /**
     * Returns the live body map itself, so a caller's changes to it alter this request.
     */
    public Map<String, String> buildBody() {
        return mHashMap;
    }

    /**
     * Like buildHeader, this stamps _timestamp when no body key exists and sorts mList in place.
     * It then returns the headers as they stand.
     */
    public Map<String, String> buildH5header() {
        String sign = "";
        if (mList.size() == 0) {
            long time = System.currentTimeMillis();
            mHashMap.put("_timestamp", time + "");
            mList.add("_timestamp");
        }
        if (mList.size() > 0) {
            Collections.sort(mList);
            String lastKey = mList.get(mList.size() - 1);
            for (String key : mList) {
                sign += key;
                sign += "=";
                sign += mHashMap.get(key);

                if (!lastKey.equals(key)) {
                    sign += "&";
                }
            }
        }
        return mHeadersMap;
    }

    /**
     * Gets its result in three steps. If mList is empty, for example after every key was removed,
     * it first adds _timestamp so the joined text is never empty. It then sorts the keys in String
     * order, which is case-sensitive. Finally it joins the pairs, so body {os=13, _timestamp=1700,
     * androidId=ab} becomes "_timestamp=1700&androidId=ab&os=13".
     */
    public Map<String, String> buildHeader() {
        String sign = "";
        if (mList.size() == 0) {
            long time = System.currentTimeMillis();
            mHashMap.put("_timestamp", time + "");
            mList.add("_timestamp");
        }
        if (mList.size() > 0) {
            Collections.sort(mList);
            // mList never holds duplicates, so only the final entry is left without a trailing
            // "&".
            String lastKey = mList.get(mList.size() - 1);
            for (String key : mList) {
                sign += key;
                sign += "=";
                sign += mHashMap.get(key);

                if (!lastKey.equals(key)) {
                    sign += "&";
                }
            }
            // Each call recomputes the sign from the current body and overwrites any earlier sign
            // header.
            putHeader("sign", signHeader(sign));
        }
        return mHeadersMap;
    }

    public final Map<String, String> getBody() {
        return mHashMap;
    }

    public final String getFunction() {
        return function;
    }

    public final Map<String, String> getHeader() {
        return mHeadersMap;
    }

    public final Map<String, String> getSecret() {
        return mSecretMap;
    }


    /**
     * Stamps _timestamp before the first stored pair, even when this pair is then rejected as
     * empty. Putting a key again overwrites its value but keeps its single place in mList. After
     * remove("_timestamp"), the next put stamps a fresh time.
     */
    public RequestMap put(String key, String value) {
        if (!mHashMap.containsKey("_timestamp")) {
            long time = System.currentTimeMillis();
            mHashMap.put("_timestamp", time + "");
            mList.add("_timestamp");
        }
        boolean isPut = add(mHashMap, key, value);
        if (isPut && !mList.contains(key)) {
            mList.add(key);
        }
        return this;
    }

    /**
     * A null map throws a NullPointerException from keySet. putHeader(Map), by contrast, returns
     * early on null.
     */
    public RequestMap put(Map<String, String> map) {
        for (String key : map.keySet()) {
            put(key, map.get(key));
        }
        return this;
    }

    /**
     * An empty key or value is silently ignored, and an existing header with the same key is
     * replaced.
     */
    public RequestMap putHeader(String key, String value) {
        add(mHeadersMap, key, value);
        return this;
    }

    public RequestMap putHeader(Map<String, String> map) {
        if (map == null) return this;
        for (String key : map.keySet()) {
            String value = map.get(key);
            add(mHeadersMap, key, value);
        }
        return this;
    }

    public RequestMap putSecret(String key, String value) {
        add(mSecretMap, key, value);
        return this;
    }

    /**
     * Takes the key out of both the body and the key list, so a later buildHeader leaves it out of
     * the sign.
     */
    public RequestMap remove(String key) {
        mHashMap.remove(key);
        mList.remove(key);
        return this;
    }

    public final RequestMap setFunction(String function) {
        this.function = function;
        return this;
    }
}
