/*
 * Routes a tap on one photo-picker cell to the adapter's PhotoChoiceListener: view type 0 means
 * take a photo, and any other type means choose the item at that position.
 */
package com.garnorio.ccpay.adapter;

import android.view.View;

import com.garnorio.ccpay.bean.PhotoItemBean;

/**
 * 图片选择项点击：交给适配器的 PhotoChoiceListener（释放后不再通知）
 */
class ChoicePhotoClickListener implements View.OnClickListener {
    private final ChoicePhotoAdapter adapter;
    private final int position;

    ChoicePhotoClickListener(ChoicePhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time rather than bind time, so clearing the adapter's
        // listener silences cells that were already bound.
        PhotoChoiceListener listener = adapter.listener;
        if (listener == null) return;
        if (adapter.getItemViewType(position) == 0) {
            listener.onTakePhoto();
        } else {
            listener.onChoosePhoto(position, (PhotoItemBean) adapter.getItem(position));
        }
    }
}
