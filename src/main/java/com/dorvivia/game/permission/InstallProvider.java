/*
 * Serves apk files from the app's private data folder or its external cache to another app through
 * a content uri, opened read-only. uri() puts the file's absolute path into the uri path, and
 * openFile rebuilds the file from that path. openFile then resolves the path and serves the file
 * only when it lies under one of those two roots. getType always reports the apk mime type, and
 * every query, insert, delete and update does nothing.
 */
package com.dorvivia.game.permission;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands an apk of the app's own folders to the system installer (content://<package>.dorvivia.install/<path>).
 */
public class InstallProvider extends ContentProvider {

    /**
     * The absolute path is used as the uri path unchanged, so openFile can rebuild the same File
     * from uri.getPath().
     */
    static Uri uri(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".dorvivia.install")
                .path(file.getAbsolutePath()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(uri.getPath());
        try {
            // The canonical path resolves ".." parts and symlinks before the prefix test, so a
            // path like cache/../elsewhere is judged by where it really points.
            String path = file.getCanonicalPath();
            File cache = getContext().getExternalCacheDir();
            // The trailing "/" stops a sibling folder whose name merely begins with the root's
            // name from matching, and it also rejects the root folder itself.
            if (path.startsWith(new File(getContext().getApplicationInfo().dataDir).getCanonicalPath() + "/")
                    || (cache != null && path.startsWith(cache.getCanonicalPath() + "/"))) {
                // The file is always opened read-only, whatever mode the caller asked for.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A path outside both roots, or a path that fails to resolve, ends here and gives the
        // caller FileNotFoundException.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
