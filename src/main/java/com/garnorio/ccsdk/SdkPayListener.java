/*
 * Single payment-result callback that reports a status code with the partner order number and the
 * money.
 */
package com.garnorio.ccsdk;

/**
 * status: 200 paid, 201 failed, 202 unknown, 203 cancelled, 204 real-name check cancelled.
 */
public interface SdkPayListener {
    void onPayResult(int status, String partnerTransactionNo, String money);
}
