/*
 * Decides what a tap on the coupon row of the order screen does.
 */
package com.garnorio.ccpay.app.user;

import android.text.TextUtils;
import android.view.View;

/**
 * 优惠券布局点击：有选择按钮时切换到已选优惠券（尚未选过则打开选择），否则打开优惠券选择
 */
class CouponLayoutClickListener implements View.OnClickListener {
    private final MyOrderCCSdkActivity activity;
    private final boolean showCouponSelector;

    CouponLayoutClickListener(MyOrderCCSdkActivity activity, boolean showCouponSelector) {
        this.activity = activity;
        this.showCouponSelector = showCouponSelector;
    }

    @Override
    public void onClick(View v) {
        // Only when the selector is shown and a coupon code is already held does it switch to
        // coupon mode (coupon true, discount false); otherwise it opens the coupon picker.
        if (showCouponSelector && !TextUtils.isEmpty(activity.couponCode)) {
            activity.selectPayMode(true, false);
        } else {
            activity.startCouponPicker();
        }
    }
}
