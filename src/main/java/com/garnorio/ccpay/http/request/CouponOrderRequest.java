/*
 * Asks the CC server which coupons fit an order, naming the order by partnerTransactionNo together
 * with a token.
 */
package com.garnorio.ccpay.http.request;

import android.content.Context;

/**
 * 查询订单可用优惠券：按订单号和账号token查询，应答 data.coupons [{code, price}]
 */
public class CouponOrderRequest extends CcRequest {
    public CouponOrderRequest(Context context, String partnerTransactionNo, String token, RequestListener listener) {
        super(context, "/cc/coupon/order", listener);
        put("partnerTransactionNo", partnerTransactionNo);
        put("token", token);
    }
}
