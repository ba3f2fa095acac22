/*
 * Gives the device a stable id string. It returns the cached static value if one exists. Otherwise
 * it reads back the id stored in Preferences under DEVICE_ID. If no id is stored, it builds a UUID
 * from a hash of the build fields and a hash of the serial plus the Android ID, caches it and
 * stores it for later runs.
 */
package com.dorvivia.game.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorvivia.game.preference.Preferences;

import java.util.UUID;

public class Device {
    private static final String DEVICE_ID = "deviceId";
    // 设备id
    private static String sDeviceUuid;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String deviceId(Context context) {
        // An empty cache means nothing has been computed yet in this process. Once it is set,
        // later calls skip both Preferences and Build.
        if (TextUtils.isEmpty(sDeviceUuid)) {
            String deviceId = Preferences.system().getString("", DEVICE_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                sDeviceUuid = deviceId;
                return sDeviceUuid;
            }
            // The same device always yields the same concatenated text. Only its hashCode is used,
            // so different texts can still collide.
            String device = "35";
            device += Build.BOARD;
            device += Build.BRAND;
            device += getCpuAbi();
            device += Build.DEVICE;
            device += Build.DISPLAY;
            device += Build.HOST;
            device += Build.ID;
            device += Build.MANUFACTURER;
            device += Build.MODEL;
            device += Build.PRODUCT;
            device += Build.TAGS;
            device += Build.TYPE;
            device += Build.USER;

            // The default "serial" is kept when reading the serial throws, which happens on O and
            // later without permission.
            String serial = "serial";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serial = Build.getSerial();
                } else {
                    serial = Build.SERIAL;
                }
            } catch (Throwable ignore) {
            }
            // The default "androidid" is kept if the read throws. A null Android ID is appended as
            // the text "null".
            String androidId = "androidid";
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignore) {
            }
            // Combination of serial and android id
            sDeviceUuid = new UUID(
                    device.hashCode(), (serial + androidId).hashCode()).toString();
            // Each int hash above is widened to a long with sign extension, so each half of the
            // UUID has its top 32 bits all 0 or all 1. For example, a hash of -5 gives the half
            // ffffffff-fffffffb.
            Preferences.system().setString(sDeviceUuid, DEVICE_ID);
        }
        return sDeviceUuid;
    }

    @SuppressWarnings("deprecation")
    private static String getCpuAbi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }
}
