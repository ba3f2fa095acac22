/*
 * Stores the coupons the CC server offers for an order on the order screen, where
 * startCouponPicker later passes them to the picker.
 */
package com.garnorio.ccpay.app.user;

import com.garnorio.ccpay.http.request.RequestListener;
import com.garnorio.ccpay.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单优惠券查询结果：保存可用优惠券，供优惠券选择使用
 */
class CouponOrderListener implements RequestListener {
    private final MyOrderForRechargeCCActivity activity;

    CouponOrderListener(MyOrderForRechargeCCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject data) {
        JSONArray coupons = data.optJSONArray("coupons");
        // A missing or non-array "coupons" becomes an empty array, so the picker never receives
        // null; on failure the earlier list stays as it was.
        activity.coupons = coupons == null ? new JSONArray() : coupons;
    }

    @Override
    public void onFailure(String msg) {
        LogUtils.log("CouponOrderListener", msg);
    }
}
