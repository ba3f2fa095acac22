/*
 * Adapts the game SDK behind SdkManager to the host's PluginProtocol. initActivity stores the
 * activity and asks for storage and then phone-state permission, calling initSDK only once both
 * are granted. Numeric SDK callback codes are turned into the host's result codes through
 * ChannelSdkManager or ChannelListenerContainer for login, pay, logout and switch, and into
 * RealNameCallBack and ExitListener calls for age checks and exit. uploadRole caches balance,
 * level, VIP and party in fields that pay reuses, so an order carries the values from the last
 * upload. Login, pay, the age check, role upload and exit pass the stored activity to the SDK, so
 * initActivity must run first.
 */
package com.jw.sdk.jiuqu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.callback.OnSplashFinishListener;
import com.jiuwan.sdk.callback.RealNameCallBack;
import com.jiuwan.sdk.config.Configurationer;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.plugin.PluginProtocol;
import com.jiuwan.sdk.utils.StatusUtils;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiuQuPlugin implements PluginProtocol {
    private String balance = "0";
    /**
     * Static flag set by the initSDK callback: true on code 101 and false on 103.
     */
    public static boolean isInit = false;
    private Activity activity;
    /**
     * Set by the login success callback: uid to "" and token from the callback JSON. getLoginData
     * returns both.
     */
    private String uid, token;
    /**
     * Static, so it is shared by every instance. The logout and switch callbacks clear it, and
     * login(Context) only starts a login while it is false.
     */
    private static boolean isLogin = false;
    /**
     * Cached by uploadRole so that pay can send role level, VIP and party with the order. balance
     * starts as "0", uploadRole's own default, so a pay before any uploadRole still parses it.
     */
    private String level = "", vip = "", party_name = "";

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void initActivity(Context context) {
        // The context is cast to Activity, so passing any other Context throws a
        // ClassCastException.
        activity = (Activity) context;
        requestPermission();
    }

    /**
     * Orientation is 0 for landscape and 1 otherwise, as judged by StatusUtils. Debug mode is off.
     * In the init callback, every code other than 101 is logged as an init failure. If initSDK
     * throws SDKCallbackListenerNullException, it is only printed.
     */
    public static void initSDK(Activity activity) {
        try {
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid(Configurationer.getChannelConf().getAppid());
            setting.setAppkey(Configurationer.getChannelConf().getAppkey());
            setting.setDEBUG(false);
            int direction = StatusUtils.isLandscape(activity) ? 0 : 1;
            setting.setOrientation(direction);
            SdkManager.defaultSDK().initSDK(activity, setting, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 101:
                            isInit = true;
                            break;
                        case 103:
                            isInit = false;
                        default:
                            Log.e("sdkiiiii", "init failed = " + code + " , msg = " + msg);
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
        // Registered even if initSDK threw. 215 is reported as result 7 "logout" and 216 as result
        // 10 "switch". Both clear isLogin, so the host's next login(Context) starts a login.
        SdkManager.defaultSDK().setOnLogoutListener(new SDKCallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                if (code == 215) {
                    isLogin = false;
                    ChannelListenerContainer.getInstance().onResult(7, "logout", null);
                } else if (code == 216) {
                    isLogin = false;
                    ChannelListenerContainer.getInstance().onResult(10, "switch", null);
                }
            }
        });
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public Map<String, Object> getIdentityInfo() {
        return null;
    }

    /**
     * With org.json, putting a null value removes the key, so before any login both uid and token
     * are absent from the result. The method returns null if a put throws.
     */
    @Override
    public JSONObject getLoginData() {
        JSONObject login_data = new JSONObject();
        try {
            login_data.put("uid", uid);
            login_data.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return login_data;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public boolean isNeedJump() {
        return false;
    }

    @Override
    public void jumpLeisureSubject() {

    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void splashAction(Context context, OnSplashFinishListener listener) {

    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

    @Override
    public boolean isSupportLogoutCallback() {
        return false;
    }

    @Override
    public void logout() {

    }

    /**
     * Reads channel_sdk_version from the channel configuration. If getValue throws JSONException,
     * the returned map is empty.
     */
    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String sdk_v = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            params.put("channel_sdk_version", sdk_v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void passPayInfo(Map data_map) {

    }

    /**
     * Maps the host's payInfo keys onto PayData. A missing key makes getString throw JSONException
     * out of this method. amount must be an integer string, so "6.00" throws
     * NumberFormatException. product_name fills both the name and the description. The count is
     * fixed at 1 and the rate at 100.
     */
    @Override
    public void pay(JSONObject payInfo) throws JSONException {
        try {
            PayData payData = new PayData();
            payData.setServerId(payInfo.getString("server_id"));
            payData.setServerName(payInfo.getString("server_name"));
            payData.setRoleId(payInfo.getString("role_id"));
            payData.setRoleName(payInfo.getString("role_name"));
            payData.setRoleLevel(level);
            // balance comes from the last uploadRole, or from its initial "0". A non-integer value
            // such as "12.5" makes parseInt throw here.
            payData.setBalance(Integer.parseInt(balance));
            payData.setRoleVip(vip);
            payData.setPartyName(party_name);
            payData.setMoney(Integer.parseInt(payInfo.getString("amount")));
            payData.setProductName(payInfo.getString("product_name"));
            payData.setProductDec(payInfo.getString("product_name"));
            payData.setExtInfo(payInfo.getString("extend"));
            payData.setProductCount(1);
            payData.setCurrencyName("元宝");
            payData.setExchangeRate(100);
            // Success code 223 is reported as 1, 221 as cancel 3 and 222 as error 4. Any other
            // code reports nothing to the host.
            SdkManager.defaultSDK().pay(activity, payData, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 223:
                            ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
                            break;
                        case 221:
                            ChannelSdkManager.getInstance().onChannelPay(3, "pay cancel", null);
                            break;
                        case 222:
                            ChannelSdkManager.getInstance().onChannelPay(4, "pay error", null);
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getLoginExt: the version goes into the map, and the map comes back empty on a
     * JSONException.
     */
    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String sdk_v = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            params.put("channel_sdk_version", sdk_v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    /**
     * Reads the stream line by line and closes it in finally, even after a read error, returning
     * whatever was read up to that point.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "/n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public void loginDataCallback(JSONObject data) {

    }

    /**
     * Each byte is masked to 0 to 255 and padded to two lowercase hex digits, so 0x0a becomes "0a"
     * and the result is always 32 characters. If MD5 is unavailable the result is "". getBytes
     * uses the default charset.
     */
    private String md5(String source) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] secretBytes = md.digest(source.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte x : secretBytes) {
                String tmp = Integer.toHexString(0xff & x);
                hex.append((tmp.length() == 1) ? "0" + tmp : tmp);
            }
            result = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * A login is started only while the static isLogin is false.
     */
    @Override
    public void login(Context context) {
        if (!isLogin) {
            login(context, 0);
            isLogin = false;
        }
    }

    @Override
    public void login(Context context, int process) {
        try {
            SdkManager.defaultSDK().login(activity, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 210:
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                uid = "";
                                token = jsonObject.optString("token");
                                SdkManager.defaultSDK().showFloatingButton(activity);
                                ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 212:
                            ChannelSdkManager.getInstance().onChannelLogined(3, "login cancel", null);
                            break;
                        default:
                            showLog("login failed = " + code + " , msg = " + msg);
                            ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestory(final Context context) {
        SdkManager.defaultSDK().onDestroy((Activity) context);
    }

    @Override
    public void startCustomService() {

    }

    /**
     * On code 261, ageType "0" gives result 1 (not verified), "1" to "3" give 2 with an age-band
     * label, and "4" gives 3 (adult). Any other ageType, or msg that isn't JSON, reaches the
     * callback with nothing. Code 262 gives 0, and all other codes give nothing.
     */
    @Override
    public void verifyRealName(RealNameCallBack callback) {
        try {
            SdkManager.defaultSDK().checkAge(activity, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 261:
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                String ageType = jsonObject.getString("ageType");
                                if (ageType.equals("0")) {
                                    callback.onResult(1, "未认证");
                                } else if (ageType.equals("1")) {
                                    callback.onResult(2, "小于8岁");
                                } else if (ageType.equals("2")) {
                                    callback.onResult(2, "8至16岁");
                                } else if (ageType.equals("3")) {
                                    callback.onResult(2, "16至18岁");
                                } else if (ageType.equals("4")) {
                                    callback.onResult(3, "成年");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 262:
                            callback.onResult(0, "获取失败");
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default applies when the key is missing, its value is null or it prints as an empty
     * string. A null map throws inside the try and returns the default.
     */
    private String safelyGet(Map map, String key, String defaultValue) {
        try {
            String value = String.valueOf(map.get(key));
            return map.get(key) == null || value.equals("") ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public void uploadRole(Map upload_map) {
        try {
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            balance = safelyGet(upload_map, "balancenum", "0");
            level = safelyGet(upload_map, "level", "0");
            vip = safelyGet(upload_map, "vip", "0");
            party_name = safelyGet(upload_map, "partyname", "无");
            String type = safelyGet(upload_map, "type", "unknow");
            if (type.equals("start")) {
                gameRoleInfo.setUploadType(2);
            } else if (type.equals("create")) {
                gameRoleInfo.setUploadType(3);
            } else if (type.equals("upgrade")) {
                gameRoleInfo.setUploadType(4);
            } else {
                gameRoleInfo.setUploadType(7);
            }
            gameRoleInfo.setServerId(safelyGet(upload_map, "server_id", "0"));
            gameRoleInfo.setServerName(safelyGet(upload_map, "server_name", "无"));
            gameRoleInfo.setRoleId(safelyGet(upload_map, "role_id", "0"));
            gameRoleInfo.setRoleName(safelyGet(upload_map, "role_name", "无"));
            gameRoleInfo.setRoleLevel(level);
            // When create_time is missing or empty, the default is the current time in
            // milliseconds. Long.valueOf needs an integer string.
            gameRoleInfo.setRoleCTime(Long.valueOf(safelyGet(upload_map, "create_time", "" + System.currentTimeMillis())));
            gameRoleInfo.setBalance(Integer.parseInt(balance));
            gameRoleInfo.setRoleVip(vip);
            gameRoleInfo.setPartyName(party_name);
            gameRoleInfo.setReincarnation(safelyGet(upload_map, "turn_level", "0"));
            gameRoleInfo.setFightingCapacity(safelyGet(upload_map, "power", "0"));
            // Result 231 is ignored and 232 is logged. The host is told nothing either way.
            SdkManager.defaultSDK().reportGameRole(activity, gameRoleInfo, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 231:
                            break;
                        case 232:
                            showLog("upload failed = " + code + " , msg = " + msg);
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExit(ExitListener listener) {
        SdkManager.defaultSDK().exitGame(activity, 0, null, new SDKCallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                switch (code) {
                    case 241:
                        listener.onConfirm();
                        break;
                    default:
                        listener.onCancel();
                        break;
                }
            }
        });
    }

    /**
     * Uses the same log tag as the initSDK failure log, so every log line from this plugin can be
     * found under one tag.
     */
    private void showLog(String msg) {
        Log.e("sdkiiiii", msg);
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public void ownLogined(JSONObject data) {

    }

    /**
     * Asked for together with request code 1. Both entries must be granted before phone state is
     * asked for.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Asked for with request code 2, and only after both storage permissions are already granted.
     */
    private static final String[] PERMISSIONS_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE
    };

    // 请求存储和电话状态权限，已全部授予时初始化SDK
    private void requestPermission() {
        // Each call asks for one group at most. Storage comes first, and phone state is asked for
        // only when storage is already granted. initSDK runs only when all three permissions are
        // granted, so each later call moves one step further.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_STORAGE,
                    1);
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                ActivityCompat.requestPermissions(activity,
                        PERMISSIONS_PHONE_STATE,
                        2);
            } else {
                initSDK(activity);
            }
        }
    }

}
