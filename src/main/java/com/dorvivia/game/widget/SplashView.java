/*
 * Cycles splash images on the main thread. start clears any pending step and shows the first image
 * at once. mNext then reposts itself each duration/count milliseconds until every image has been
 * shown, and the last image stays on screen. Detaching cancels the pending step.
 */
package com.dorvivia.game.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows splash images in turn, sharing the duration equally. Images are asset urls
 * (file:///android_asset/...).
 */
public class SplashView extends ImageView {

    private static final String ASSET = "file:///android_asset/";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mImages = new ArrayList<>();
    private long mDuration;
    private int mIndex;

    /**
     * With 3000 ms and 3 images, the images show at 0, 1000 and 2000 ms, and a post at 3000 ms
     * finds no image left and stops. An empty list shows nothing, and the size check keeps the
     * division from running.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mIndex < mImages.size()) {
                show(mImages.get(mIndex++));
                // Integer division truncates, so 1000 ms over 3 images gives 333 ms each.
                mHandler.postDelayed(this, mDuration / mImages.size());
            }
        }
    };

    public SplashView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public SplashView setImages(List<String> images) {
        mImages.clear();
        mImages.addAll(images);
        return this;
    }

    public SplashView setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public void start() {
        // Removing the pending step keeps a restart from running two chains at once.
        mHandler.removeCallbacks(mNext);
        mIndex = 0;
        mNext.run();
    }

    private void show(String image) {
        try (InputStream in = getContext().getAssets().open(image.substring(ASSET.length()))) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mNext);
    }
}
