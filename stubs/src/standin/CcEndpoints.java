/*
 * Stand-in for the CC server's order endpoints (coupon lookup, SDK order submit) on the one stand-in
 * server. In-memory state: coupons per account token, CC orders per game order; every account has
 * the same CC-coin balance.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class CcEndpoints {
    private static final Map<String, JSONArray> COUPONS = new HashMap<>();
    private static final double BALANCE = 0;
    private static final Map<String, String> ORDERS = new HashMap<>();

    private CcEndpoints() {
    }

    static void register() {
        StandInServer.route("/cc/coupon/order", call -> {
            String token = call.param("token");
            if (token.isEmpty()) return answer(1, "未登录", null);
            if (call.param("partnerTransactionNo").isEmpty()) return answer(1, "缺少订单号", null);
            synchronized (CcEndpoints.class) {
                JSONArray coupons = COUPONS.get(token);
                return answer(0, "ok", new JSONObject().put("coupons", coupons == null ? new JSONArray() : coupons));
            }
        });
        StandInServer.route("/cc/sdk/order", call -> {
            String token = call.param("token");
            if (token.isEmpty()) return answer(1, "未登录", null);
            double amount;
            try {
                amount = Double.parseDouble(call.param("orderAmount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String transactionNo = call.param("transactionNo");
            if (amount <= 0 || transactionNo.isEmpty()) return answer(1, "订单信息错误", null);
            synchronized (CcEndpoints.class) {
                String orderNo = ORDERS.get(transactionNo);
                if (orderNo == null) {
                    orderNo = "CC" + (100001 + ORDERS.size());
                    ORDERS.put(transactionNo, orderNo);
                }
                return answer(0, "ok", new JSONObject().put("orderNo", orderNo)
                        .put("money", String.format("%.2f", amount)).put("balance", BALANCE));
            }
        });
    }

    /** Gives an account a coupon (code, reduction in yuan). */
    public static synchronized void addCoupon(String token, String code, double price) throws JSONException {
        JSONArray coupons = COUPONS.get(token);
        if (coupons == null) COUPONS.put(token, coupons = new JSONArray());
        coupons.put(new JSONObject().put("code", code).put("price", price));
    }

    private static String answer(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) json.put("data", data);
        return json.toString();
    }
}
