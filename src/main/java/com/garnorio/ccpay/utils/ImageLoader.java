/*
 * Decodes a local image file on a new thread and posts the bitmap, or null, back to the context's
 * main looper. The listener therefore always runs on the main thread and gets back the exact
 * address it was asked for.
 */
package com.garnorio.ccpay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

/**
 * 本地图片加载：在后台线程解码，结果回到主线程
 */
public class ImageLoader {

    public interface OnLoadListener {
        /** bitmap is null when the file can't be decoded. */
        void onLoaded(String imageUrl, Bitmap bitmap);
    }

    /** Decodes a local image (a path or a file:// address) off the main thread. */
    public static void load(Context context, final String imageUrl, final OnLoadListener listener) {
        // Built on the caller's thread from the main looper so the worker can post its result back
        // there.
        Handler main = new Handler(context.getMainLooper());
        Thread worker = new Thread(() -> {
            String path = imageUrl != null && imageUrl.startsWith("file://") ? imageUrl.substring(7) : imageUrl;
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            main.post(() -> listener.onLoaded(imageUrl, bitmap));
        }, "ImageLoader");
        // A daemon thread, so a pending decode does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }
}
