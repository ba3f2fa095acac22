/*
 * Switches the order screen to discount mode through selectPayMode(false, true) when the discount
 * row is tapped.
 */
package com.garnorio.ccpay.app.user;

import android.view.View;

/**
 * 折扣布局点击：切换到折扣模式
 */
class DiscountLayoutClickListener implements View.OnClickListener {
    private final MyOrderCCSdkActivity activity;

    DiscountLayoutClickListener(MyOrderCCSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectPayMode(false, true);
    }
}
