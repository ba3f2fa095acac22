/*
 * Reads fields of a pay response through the inherited get, which takes a default value followed
 * by a key path, mostly under data and data.info. The payment URL comes from the decrypted
 * __security payload parsed as PayUrl.
 */
package com.dorvivia.game.channel.hardgame.json;

import com.dorvivia.game.channel.http.ChannelHttpPlugin;
import com.dorvivia.game.jackson.Jackson;
import com.dorvivia.game.jackson.JacksonParser;

public class HJPay extends HJCode {

    public String getOrderId() {
        return get("", "data", "oid");
    }

    public int getOrderState() {
        return get(0, "data", "info", "state");
    }

    public String getPaymentUrl() {
        String paymentUrl;
        // Any exception or error while decrypting or parsing the payload is printed, and the plain
        // data.url field is returned instead.
        try {
            PayUrl payUrl = JacksonParser.parser(getSecurity(), PayUrl.class);
            paymentUrl = payUrl.getPaymentUrl();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            paymentUrl = get("", "data", "url");
        }
        return paymentUrl;
    }

    public String getProductId() {
        return get("", "data", "info", "productId");
    }

    public String getSecurity() {
        return ChannelHttpPlugin.decrypt(get("", "data", "__security"));
    }
    public String getAttach(){
        return get("","data","info","attach");
    }

    public String getCallbackUrl(){
        return get("","data","info","callback_url");
    }

    public int getResult(){
        return get(0,"result");
    }

    public boolean switchPay() {
        // Only the exact value 1 turns this on; a missing field gives the default 0 and so false.
        return 1 == get(0, "data", "switchPay");
    }

    public static class PayUrl extends Jackson {

        String getPaymentUrl() {
            return get("", "__url");
        }
    }

}
