/*
 * Plain mutable order record with public string fields and no checks; the amount is held as text,
 * not as a number.
 */
package com.garnorio.ccsdk;

/**
 * A game's order as the CC SDK submits it to the CC server.
 */
public class SdkOrderInfo {
    public String productId;
    /** Amount in yuan, e.g. "6.00". */
    public String orderAmount;
    /** The game's own order number. */
    public String transactionNo;
    public String productTitle;
    public String ext;
}
