/*
 * Confirms a CC coin payment from the order screen.
 */
package com.garnorio.ccpay.app.user;

import com.garnorio.ccpay.bean.CcPayBean;
import com.garnorio.ccpay.dialog.CouponPayDialog;
import com.garnorio.pay.sdk.user.R;

/**
 * 游戏币支付确认：余额不足时显示余额不足对话框，否则支付
 */
class CcPayDialogListener implements CouponPayDialog.OnPayListener {
    private final MyOrderCCSdkActivity activity;

    CcPayDialogListener(MyOrderCCSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPay(CcPayBean ccPayBean) {
        // The comparison is strict: a balance of 5.0 against a price of 6.0 shows the shortfall
        // dialog with both values, while 6.0 against 6.0 pays the order with pay code "ccplaypay".
        if (ccPayBean.balance < ccPayBean.price) {
            activity.showNotEnoughDialog(activity.getString(R.string.lion_text_cc_not_enough_content,
                    ccPayBean.balance, ccPayBean.price));
        } else {
            activity.pay(ccPayBean.orderNo, "ccplaypay");
        }
    }
}
