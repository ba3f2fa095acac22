/*
 * One image in the photo picker and whether it is selected.
 */
package com.garnorio.ccpay.bean;

/**
 * 图片选择项
 */
public class PhotoItemBean {
    /** Local image: a path or a file:// address. */
    public String imageUrl;
    public boolean selected;

    public PhotoItemBean(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
