/*
 * Stand-in for the hard-game server (login from the channel's credentials, payment orders, roles)
 * and for the CC channel's sign-in and role services: the real ones can't be had here. Answers come
 * from in-memory state and the request; hard-game calls must carry the request signature.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class HardEndpoints {
    /** CC accounts: user name by device account, sign-in token by user name. */
    private static final Map<String, String> CC_USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> CC_TOKENS = new ConcurrentHashMap<>();
    /** Roles the CC SDK reported, by CC user name. */
    public static final Map<String, Map<String, String>> CC_ROLES = new ConcurrentHashMap<>();
    /** Hard-game users: user id by user name, user name by session token. */
    private static final Map<String, String> USER_IDS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Orders and roles the hard-game server took, by order id and by user id. */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> ROLES = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(10000);
    private static volatile String refusal;
    /** True: this server hands orders to the self game's recharge (switchPay 1) from now on. */
    public static volatile boolean switchPay;

    private HardEndpoints() {
    }

    static void register() {
        StandInServer.route("/cc/login", HardEndpoints::ccLogin);
        StandInServer.route("/cc/role", HardEndpoints::ccRole);
        StandInServer.route("/hardgame/login", HardEndpoints::login);
        StandInServer.route("/hardgame/payment", HardEndpoints::payment);
        StandInServer.route("/hardgame/role", HardEndpoints::role);
    }

    /** The hard-game server refuses logins with this reason from now on; null lets them in again. */
    public static void refuseLogins(String reason) {
        refusal = reason;
    }

    private static String answer(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data).toString();
    }

    /** Signs the device's CC account (made on its first sign-in) in with a new token. */
    private static String ccLogin(StandInServer.Call call) throws Exception {
        String device = call.param("did");
        if (device.isEmpty()) {
            return answer(1, "missing device", null);
        }
        String userName = CC_USERS.computeIfAbsent(device, d -> "cc" + IDS.incrementAndGet());
        String token = UUID.randomUUID().toString();
        CC_TOKENS.put(userName, token);
        return answer(0, "ok", new JSONObject().put("userName", userName).put("token", token));
    }

    private static String ccRole(StandInServer.Call call) throws Exception {
        String userName = call.param("userName");
        if (!call.param("token").equals(CC_TOKENS.get(userName))) {
            return answer(1, "not signed in", null);
        }
        CC_ROLES.put(userName, call.params);
        return answer(0, "ok", null);
    }

    private static boolean signed(StandInServer.Call call) throws Exception {
        return SplashEndpoints.sign(call.params).equals(call.headers.get("sign"));
    }

    /** Logs a CC account in when its CC sign-in token is the one CC issued. */
    private static String login(StandInServer.Call call) throws Exception {
        String userName = call.param("certificate");
        if (!signed(call)) {
            return answer(1, "sign error", null);
        }
        if (!call.param("csign").equals(CC_TOKENS.get(userName)) || !userName.equals(call.param("username"))) {
            return answer(1, "渠道验证失败", null);
        }
        if (refusal != null) {
            return answer(2, refusal, null);
        }
        String userId = USER_IDS.computeIfAbsent(userName, n -> String.valueOf(IDS.incrementAndGet()));
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, userName);
        DaldaraEndpoints.gaveOut(userId, token); // the ZhiYue verify checks the pair this server gave out
        return answer(0, "ok", new JSONObject().put("openId", userName).put("userName", userName)
                .put("password", "").put("userId", userId).put("token", token));
    }

    /** The user of a signed call's session token, else null. */
    private static String user(StandInServer.Call call) throws Exception {
        return signed(call) ? SESSIONS.get(call.headers.getOrDefault("token", "")) : null;
    }

    private static String payment(StandInServer.Call call) throws Exception {
        if (user(call) == null) {
            return answer(1, "请重新登录", null);
        }
        if (call.param("price").isEmpty()) {
            return answer(1, "缺少金额", null);
        }
        String orderId = "HG" + IDS.incrementAndGet();
        ORDERS.put(orderId, call.params);
        // switchPay 0 keeps the order on the channel's own pay.
        String url = "http://" + call.headers.get("host") + "/hardgame/order?oid=" + orderId;
        return answer(0, "ok", new JSONObject().put("oid", orderId).put("switchPay", switchPay ? 1 : 0)
                .put("__security", SplashEndpoints.security(new JSONObject().put("__url", url).toString()))
                .put("info", new JSONObject().put("state", 0).put("productId", call.param("productId"))));
    }

    private static String role(StandInServer.Call call) throws Exception {
        String userName = user(call);
        if (userName == null) {
            return answer(1, "请重新登录", null);
        }
        ROLES.put(USER_IDS.get(userName), call.params);
        return answer(0, "ok", null);
    }
}
