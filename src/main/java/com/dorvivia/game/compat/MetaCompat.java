/*
 * Reads the application's manifest meta-data, taking the application from Constants. get returns
 * any value as text, or null when the key is absent. pkgTag and adTag read their fixed keys
 * through tag, which turns absence or any failure into an empty string.
 */
package com.dorvivia.game.compat;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorvivia.game.Constants;

/**
 * Reads the application's manifest meta-data.
 */
public final class MetaCompat {

    public static String get(String key) throws PackageManager.NameNotFoundException {
        Application app = Constants.getApplication();
        // metaData is null when the manifest declares none, and get then treats the key as
        // missing.
        Bundle data = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        Object value = data == null ? null : data.get(key);
        // Values that are not strings, such as numbers, come back in their text form.
        return value == null ? null : String.valueOf(value);
    }

    public static String pkgTag() {
        return tag("com.dorvivia.game.pkg.tag");
    }

    public static String adTag() {
        return tag("com.dorvivia.game.ad.tag");
    }

    private static String tag(String key) {
        try {
            String value = get(key);
            return value == null ? "" : value;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
