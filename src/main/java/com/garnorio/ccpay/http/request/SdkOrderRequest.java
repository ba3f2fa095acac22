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
        params.put("productId", orderInfo.productId);
        params.put("orderAmount", orderInfo.orderAmount);
        params.put("transactionNo", orderInfo.transactionNo);
        params.put("productTitle", orderInfo.productTitle);
        params.put("ext", orderInfo.ext);
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getOriginalTransactionNo());
    }
}
