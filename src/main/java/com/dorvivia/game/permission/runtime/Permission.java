/*
 * Turns permission names into labels to show the user. Each name's system label comes from the
 * package manager; an unknown name falls back to its last dotted segment. Labels keep the order in
 * which they first appear.
 */
package com.dorvivia.game.permission.runtime;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    /**
     * Readable names of the permissions (the system's labels), without repeats.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        for (String permission : permissions) {
            String name;
            try {
                name = manager.getPermissionInfo(permission, 0).loadLabel(manager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // For example "android.permission.CAMERA" becomes "CAMERA". A name with no dot
                // stays whole, because lastIndexOf returns -1.
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            // Two permissions that share a label appear once, at the first one's position.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
