/*
 * Payment figures read once from a CC order answer; absent fields become "" and 0.0, and the final
 * fields never change.
 */
package com.garnorio.ccpay.bean;

import org.json.JSONObject;

/**
 * 游戏币支付信息：CC订单应答中的订单号、应付金额和CC币余额
 */
public class CcPayBean {
    public final String orderNo;
    public final double price;
    public final double balance;

    public CcPayBean(JSONObject order) {
        orderNo = order.optString("orderNo");
        price = order.optDouble("money", 0d);
        balance = order.optDouble("balance", 0d);
    }
}
