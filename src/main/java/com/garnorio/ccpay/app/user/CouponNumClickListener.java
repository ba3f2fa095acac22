/*
 * Opens the coupon picker from the coupon count view, handing it the activity's current coupon
 * list.
 */
package com.garnorio.ccpay.app.user;

import android.view.View;

/**
 * 优惠券数量点击：打开优惠券选择（请求码 1）
 */
class CouponNumClickListener implements View.OnClickListener {
    private final MyOrderCCSdkActivity activity;

    CouponNumClickListener(MyOrderCCSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startCouponPicker();
    }
}
