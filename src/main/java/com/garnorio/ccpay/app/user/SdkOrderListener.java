/*
 * Carries the chosen pay code through the CC order request.
 */
package com.garnorio.ccpay.app.user;

import com.garnorio.ccpay.http.request.RequestListener;
import com.garnorio.ccpay.utils.ToastUtils;

import org.json.JSONObject;

/**
 * sdk订单提交结果：成功后按所选支付方式支付，失败时提示服务器的消息
 */
class SdkOrderListener implements RequestListener {
    private final MyOrderForRechargeCCActivity activity;
    private final String payCode;

    SdkOrderListener(MyOrderForRechargeCCActivity activity, String payCode) {
        this.activity = activity;
        this.payCode = payCode;
    }

    @Override
    public void onSuccess(JSONObject data) {
        // onOrderMade closes the loading dialog and then takes the order to payment.
        activity.onOrderMade(data, payCode);
    }

    @Override
    public void onFailure(String msg) {
        // On failure the loading dialog must close here, since onOrderMade never runs, and the
        // server's message is shown as a toast.
        activity.dismissDlgLoading();
        ToastUtils.show(activity, msg);
    }
}
