/*
 * Inflates a layout resource with the context's LayoutInflater; with a null parent the root's
 * layout params are only applied once the caller adds it.
 */
package com.garnorio.ccpay.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 布局加载
 */
public class ViewInflater {
    /** Inflates a layout with no parent; the caller adds it where it belongs. */
    public static View inflate(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
