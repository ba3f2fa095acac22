/*
 * Reads version data through PackageManager. The installed app's version code and name come from
 * its own PackageInfo, falling back to 0 and an empty name when the lookup fails. An apk file's
 * version code comes from parsing the archive.
 */
package com.dorvivia.game.compat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Version code and name of the app, and the version code of an apk file (0 when unreadable).
 */
public final class ApkCompat {

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context, File apk) {
        // getPackageArchiveInfo returns null for a file it cannot parse, which maps to 0.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
