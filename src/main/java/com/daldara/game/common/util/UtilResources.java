/*
 * Looks up resource ids by name and type in the package of SdkManager's current context.
 */
package com.daldara.game.common.util;

import android.content.Context;

import com.daldara.game.sdk.SdkManager;

/** The app's resource ids by name (the SDK ships without its own R). */
public class UtilResources {

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getLayoutId(String name) {
        return get(name, "layout");
    }

    public static int getStyleId(String name) {
        return get(name, "style");
    }

    private static int get(String name, String type) {
        Context context = SdkManager.defaultSDK().getContext();
        // getIdentifier returns 0 when no resource matches. Before initSDK, login or pay has set a
        // context, getContext is null and this line throws NullPointerException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
