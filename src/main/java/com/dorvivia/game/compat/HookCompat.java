/*
 * Returns at once below Android P. Otherwise it fetches Class.forName and Class.getDeclaredMethod
 * as Method objects, then uses them to reach VMRuntime.getRuntime and setHiddenApiExemptions and
 * apply the exemption.
 */
package com.dorvivia.game.compat;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lifts the hidden API restriction (Android 9 and later) for this process, so plugins and SDKs
 * may reach hidden fields. It reaches VMRuntime through Class's own reflection methods; a failure
 * is only logged.
 */
public final class HookCompat {

    public static void hookAccessingHiddenFieldPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> runtime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            // Passing null as the varargs array asks for getRuntime with no parameters.
            Method getRuntime = (Method) getDeclaredMethod.invoke(runtime, "getRuntime", null);
            Method exempt = (Method) getDeclaredMethod.invoke(runtime, "setHiddenApiExemptions", new Class[]{String[].class});
            // Every class type descriptor begins with L, so this single-prefix exemption list
            // matches members of every class.
            exempt.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            LogCompat.e("hidden api hook failed", e);
        }
    }
}
