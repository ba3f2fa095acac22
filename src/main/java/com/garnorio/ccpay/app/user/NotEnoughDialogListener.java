/*
 * Closes the not-enough dialog on either button, ignoring which one was pressed, so the user
 * returns to the pay-way list.
 */
package com.garnorio.ccpay.app.user;

import com.garnorio.ccpay.dialog.NotEnoughDialog;

/**
 * 余额不足对话框点击：关闭对话框，回到支付方式列表另选支付方式（CC币充值不在此界面）
 */
class NotEnoughDialogListener implements NotEnoughDialog.OnDialogClickListener {
    private final MyOrderCCSdkActivity activity;

    NotEnoughDialogListener(MyOrderCCSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogClick(boolean sure) {
        activity.dismissNotEnoughDialog();
    }
}
