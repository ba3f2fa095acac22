/*
 * Reuses the not-enough dialog's layout and buttons to confirm a CC coin payment.
 */
package com.garnorio.ccpay.dialog;

import android.content.Context;

import com.garnorio.ccpay.R;
import com.garnorio.ccpay.bean.CcPayBean;

/**
 * 游戏币支付对话框：显示应付金额和CC币余额，确定后交给监听支付（与余额不足对话框同一形式）
 */
public class CouponPayDialog extends NotEnoughDialog {

    public interface OnPayListener {
        void onPay(CcPayBean ccPayBean);
    }

    public CouponPayDialog(Context context, final CcPayBean ccPayBean, final OnPayListener listener) {
        super(context);
        setDialogTitle(context.getString(R.string.lion_text_cc_pay_title));
        // The content format gets the price first and the balance second.
        setContent(context.getString(R.string.lion_text_cc_pay_content, ccPayBean.price, ccPayBean.balance));
        setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean sure) {
                // The base dialog has already dismissed itself; only the sure button pays, and
                // cancel just closes.
                if (sure) listener.onPay(ccPayBean);
            }
        });
    }
}
