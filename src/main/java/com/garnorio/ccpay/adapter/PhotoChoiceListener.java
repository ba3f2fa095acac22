/*
 * Photo picker callback: a take-photo tap, or a chosen image with its position.
 */
package com.garnorio.ccpay.adapter;

import com.garnorio.ccpay.bean.PhotoItemBean;

/**
 * 图片选择点击：位置 0 为拍照，其余为图片
 */
public interface PhotoChoiceListener {
    void onTakePhoto();

    void onChoosePhoto(int position, PhotoItemBean bean);
}
