/*
 * Copies assets out of the apk. read loads a whole asset as UTF-8 text. release copies an asset
 * into the private Constants.APKDIR folder, but only when the target file is absent. Both use one
 * 8 KB copy loop.
 */
package com.dorvivia.game.compat;

import android.content.Context;

import com.dorvivia.game.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads assets as text and releases apk assets into the app's private apk folder.
 */
public final class AssetsCompat {

    public static String read(Context context, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = context.getAssets().open(path);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * Copies assetDir + name into getDir when no file of that name is there yet (a newer
     * downloaded copy is kept). Returns whether the file is there afterwards.
     */
    public static boolean release(Context context, String assetDir, String name) {
        File target = new File(getDir(context), name);
        if (target.isFile()) {
            return true;
        }
        // Copying to name.tmp and then renaming means an interrupted copy never leaves a partial
        // file under the real name, which the isFile check would otherwise accept as released.
        File temp = new File(getDir(context), name + ".tmp");
        try {
            InputStream in = context.getAssets().open(assetDir + name);
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            // If the rename fails, false is returned and the temp file stays. FileOutputStream
            // overwrites it on the next attempt.
            return temp.renameTo(target);
        } catch (IOException e) {
            // This also covers a missing asset, since open throws FileNotFoundException, which is
            // an IOException.
            temp.delete();
            LogCompat.e("no asset " + assetDir + name);
            return false;
        }
    }

    public static File getDir(Context context) {
        return context.getDir(Constants.APKDIR, Context.MODE_PRIVATE);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
