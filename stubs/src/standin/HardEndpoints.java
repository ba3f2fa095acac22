/*
 * Stand-in for the hard-game server (login from the channel's credentials, payment orders, roles)
 * and for the CC channel's sign-in and role services: the real ones can't be had here. Answers come
 * from in-memory state and the request.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class HardEndpoints {
    /** CC accounts: user name by device id, sign-in token by user name. */
    private static final Map<String, String> ccUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> ccTokens = new ConcurrentHashMap<>();
    /** Roles the CC SDK reported, by user name. */
    public static final Map<String, Map<String, String>> ccRoles = new ConcurrentHashMap<>();
    /** Hard-game users: user id by user name, user name by session token. */
    private static final Map<String, String> userIds = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Accounts the hard-game server refuses, with the reason. */
    private static final Map<String, String> blocked = new ConcurrentHashMap<>();
    /** Orders and roles the hard-game server took, by order id and by user id. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(10000);
    private static volatile boolean switchPay;

    private HardEndpoints() {
    }

    public static void register() {
        StandInServer.route("/cc/login", HardEndpoints::ccLogin);
        StandInServer.route("/cc/role", HardEndpoints::ccRole);
        StandInServer.route("/hardgame/login", HardEndpoints::login);
        StandInServer.route("/hardgame/payment", HardEndpoints::payment);
        StandInServer.route("/hardgame/role", HardEndpoints::role);
    }

    /** The hard-game server refuses this account's logins from now on. */
    public static void block(String userName, String reason) {
        blocked.put(userName, reason);
    }

    /** Whether the payment server sends later orders to the self channel's recharge. */
    public static void setSwitchPay(boolean on) {
        switchPay = on;
    }

    private static String answer(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data).toString();
    }

    /** Signs the device's CC account in (made on first sign-in) with a new token. */
    private static String ccLogin(StandInServer.Call call) throws Exception {
        String device = call.param("did");
        if (device.isEmpty()) {
            return answer(1, "missing device", null);
        }
        String userName = ccUsers.computeIfAbsent(device, d -> "cc" + ids.incrementAndGet());
        String token = UUID.randomUUID().toString();
        ccTokens.put(userName, token);
        return answer(0, "ok", new JSONObject().put("userName", userName).put("token", token));
    }

    private static String ccRole(StandInServer.Call call) throws Exception {
        String userName = call.param("userName");
        if (!call.param("token").equals(ccTokens.get(userName))) {
            return answer(1, "not signed in", null);
        }
        ccRoles.put(userName, call.params);
        return answer(0, "ok", null);
    }

    /** Logs a CC account in when its sign-in token is the one CC issued. */
    private static String login(StandInServer.Call call) throws Exception {
        if (!signed(call)) {
            return answer(1, "sign error", null);
        }
        String userName = call.param("certificate");
        if (!call.param("csign").equals(ccTokens.get(userName)) || !userName.equals(call.param("username"))) {
            return answer(1, "渠道验证失败", null);
        }
        if (blocked.containsKey(userName)) {
            return answer(2, blocked.get(userName), null);
        }
        String userId = userIds.computeIfAbsent(userName, n -> String.valueOf(ids.incrementAndGet()));
        String token = UUID.randomUUID().toString();
        sessions.put(token, userName);
        return answer(0, "ok", new JSONObject().put("openId", userName).put("userName", userName)
                .put("password", "").put("userId", userId).put("token", token));
    }

    private static boolean signed(StandInServer.Call call) throws Exception {
        return SplashEndpoints.sign(call.params).equals(call.headers.get("sign"));
    }

    /** The user of a signed call's session token, else null. */
    private static String user(StandInServer.Call call) throws Exception {
        return signed(call) ? sessions.get(call.headers.getOrDefault("token", "")) : null;
    }

    private static String payment(StandInServer.Call call) throws Exception {
        if (user(call) == null) {
            return answer(1, "请重新登录", null);
        }
        if (call.param("price").isEmpty()) {
            return answer(1, "缺少金额", null);
        }
        String orderId = "HG" + ids.incrementAndGet();
        orders.put(orderId, call.params);
        String url = "http://127.0.0.1:" + StandInServer.PORT + "/hardgame/order?oid=" + orderId;
        return answer(0, "ok", new JSONObject().put("oid", orderId).put("switchPay", switchPay ? 1 : 0)
                .put("__security", SplashEndpoints.security(new JSONObject().put("__url", url).toString()))
                .put("info", new JSONObject().put("state", 0).put("productId", call.param("productId"))));
    }

    private static String role(StandInServer.Call call) throws Exception {
        String userName = user(call);
        if (userName == null) {
            return answer(1, "请重新登录", null);
        }
        roles.put(userIds.get(userName), call.params);
        return answer(0, "ok", null);
    }
}
