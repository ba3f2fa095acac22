/*
 * switchPay is true only when data.switchPay equals 1. An absent value counts as 0.
 */
package com.dorvivia.game.channel.json;

public class CJOrder extends CJCode {

    public boolean switchPay() {
        return 1 == get(0, "data", "switchPay");
    }
}
