/*
 * Shows a loaded bitmap in a picker cell only while the cell still belongs to that image.
 */
package com.garnorio.ccpay.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garnorio.ccpay.utils.ImageLoader;

/**
 * 图片加载完成：只有图标仍绑定同一地址（tag）时才显示，复用或释放后丢弃
 */
class ChoicePhotoLoadListener implements ImageLoader.OnLoadListener {
    private final ChoicePhotoAdapter adapter;
    private final ImageView icon;

    ChoicePhotoLoadListener(ChoicePhotoAdapter adapter, ImageView icon) {
        this.adapter = adapter;
        this.icon = icon;
    }

    @Override
    public void onLoaded(String imageUrl, Bitmap bitmap) {
        // The tag check drops results for a recycled cell that is now bound to another address; a
        // null mContext marks a released adapter, and a null bitmap leaves the current image in
        // place.
        if (bitmap != null && adapter.mContext != null && imageUrl != null && imageUrl.equals(icon.getTag())) {
            icon.setImageBitmap(bitmap);
        }
    }
}
