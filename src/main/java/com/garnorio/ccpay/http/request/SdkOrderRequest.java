/*
 * Submits an order to the CC server from SdkOrderInfo fields plus the current account from
 * AccountManager.
 */
package com.garnorio.ccpay.http.request;

import android.content.Context;

import com.garnorio.ccpay.utils.account.AccountManager;
import com.garnorio.ccsdk.SdkOrderInfo;

/**
 * 提交sdk订单：应答 data {orderNo, money, balance}
 */
public class SdkOrderRequest extends CcRequest {
    public SdkOrderRequest(Context context, SdkOrderInfo orderInfo, RequestListener listener) {
        super(context, "/cc/sdk/order", listener);
        put("productId", orderInfo.productId);
        put("orderAmount", orderInfo.orderAmount);
        put("transactionNo", orderInfo.transactionNo);
        put("productTitle", orderInfo.productTitle);
        put("ext", orderInfo.ext);
        put("userId", AccountManager.getInstance().getUserId());
        // The token field carries the value of AccountManager's getOriginalTransactionNo, read
        // when the request is built.
        put("token", AccountManager.getInstance().getOriginalTransactionNo());
    }
}
