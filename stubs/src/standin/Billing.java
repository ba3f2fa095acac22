/*
 * Stand-in for the third-party payment service that the CC pay screen's final payment step goes
 * through (the real service can't be had here). It answers unpaid unless a test's own call sets it.
 */
package standin;

import java.util.Map;

public final class Billing {
    private static volatile boolean paid;
    private static volatile Map<String, String> lastPayment;

    private Billing() {
    }

    /** For a test only: whether later payments answer paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The last payment asked for (orderNo, payCode, amount, couponCode, discount), or null. */
    public static Map<String, String> lastPayment() {
        return lastPayment;
    }

    /** Pays one order: true when paid. */
    public static boolean pay(Map<String, String> payment) {
        lastPayment = payment;
        return paid;
    }
}
