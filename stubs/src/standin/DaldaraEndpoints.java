/*
 * Stand-in for the daldara platform's server (pay init, platform-uid login, account register, the
 * accounts' trumpets) and for the ZhiYue platform's login-verify server. Answers come from the
 * in-memory state below and the request; daldara's answers carry status 1 (or another status with
 * msg), ZhiYue's verify code 0 (or another code with message).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DaldaraEndpoints {
    private static final AtomicInteger NEXT = new AtomicInteger(1000);
    /** session token -> account (or trumpet) open id */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** platform name and uid -> account open id */
    private static final Map<String, String> PLATFORM_ACCOUNTS = new ConcurrentHashMap<>();
    /** account open id -> its trumpets, newest first: {trumpetToken, remark, openId} */
    private static final Map<String, List<String[]>> TRUMPETS = new ConcurrentHashMap<>();
    /** ZhiYue uid -> the login token given out for it */
    private static final Map<String, String> PLATFORM_TOKENS = new ConcurrentHashMap<>();

    public static void register() {
        StandInServer.route("/v2/game/init", DaldaraEndpoints::payInit);
        StandInServer.route("/v2/user/platform_login", call -> {
            if (call.param("uid").isEmpty()) {
                return fail("uid为空");
            }
            String openId = PLATFORM_ACCOUNTS.computeIfAbsent(call.param("platform") + ":" + call.param("uid"),
                    key -> "op" + NEXT.incrementAndGet());
            return ok("{\"userId\":" + q(openId) + ",\"token\":" + q(session(openId)) + "}");
        });
        StandInServer.route("/v2/user/register", call -> {
            String account = "dd" + NEXT.incrementAndGet();
            return ok("{\"account\":" + q(account) + ",\"token\":" + q(session(account)) + "}");
        });
        StandInServer.route("/v2/user/trumpet_list", call -> {
            List<String[]> trumpets = trumpets(call);
            if (trumpets == null) {
                return fail("请先登录");
            }
            StringBuilder list = new StringBuilder();
            synchronized (trumpets) {
                for (String[] trumpet : trumpets) {
                    list.append(list.length() == 0 ? "" : ",").append(trumpet(trumpet));
                }
            }
            return ok("[" + list + "]");
        });
        StandInServer.route("/v2/user/trumpet_add", call -> {
            List<String[]> trumpets = trumpets(call);
            if (trumpets == null) {
                return fail("请先登录");
            }
            synchronized (trumpets) {
                if (trumpets.size() >= 10) {
                    return fail("小号数量已达上限");
                }
                int n = NEXT.incrementAndGet();
                String[] trumpet = {"tt" + n, call.param("remark"), "op" + n};
                trumpets.add(0, trumpet);
                return ok(trumpet(trumpet));
            }
        });
        StandInServer.route("/v2/user/trumpet_update", call -> {
            String[] trumpet = find(call);
            if (trumpet == null) {
                return fail("小号不存在");
            }
            trumpet[1] = call.param("remark");
            return ok(trumpet(trumpet));
        });
        StandInServer.route("/v2/user/trumpet_enter", call -> {
            String[] trumpet = find(call);
            if (trumpet == null) {
                return fail("小号不存在");
            }
            return ok("{\"trumpetToken\":" + q(trumpet[0]) + ",\"openId\":" + q(trumpet[2])
                    + ",\"token\":" + q(session(trumpet[2])) + "}");
        });
        StandInServer.route("/v2/server/userinfo/verify", call -> {
            String token = PLATFORM_TOKENS.get(call.param("uid"));
            return token != null && token.equals(call.param("token")) ? "{\"code\":0,\"message\":\"ok\"}"
                    : "{\"code\":1,\"message\":\"token无效\"}";
        });
    }

    /** The hard-game server's login records here each user id / token pair it gives out, for the verify. */
    public static void gaveOut(String uid, String token) {
        PLATFORM_TOKENS.put(uid, token);
    }

    /** Web pay (payMode 1, payUrl) when the game has no platform SDK ("boRan"), else the order for the platform's pay. */
    private static String payInit(StandInServer.Call call) {
        if (!call.params.containsKey("roleId")) {
            throw new IllegalArgumentException("roleId missing");
        }
        String money = call.param("money");
        if (!(Float.parseFloat(money) > 0)) {
            return fail("充值金额错误");
        }
        String orderNum = "DD" + NEXT.incrementAndGet();
        if ("boRan".equals(call.param("payWayCode"))) {
            return "{\"status\":1,\"payMode\":1,\"payUrl\":" + q("http://" + call.headers.get("host")
                    + "/v2/pay/page?orderNum=" + orderNum) + "}";
        }
        return "{\"status\":1,\"payMode\":0,\"orderInfo\":{\"orderNum\":" + q(orderNum)
                + ",\"orderMoney\":" + q(money) + "}}";
    }

    private static String session(String openId) {
        String token = "sk" + NEXT.incrementAndGet() + Long.toHexString(System.nanoTime());
        SESSIONS.put(token, openId);
        return token;
    }

    private static List<String[]> trumpets(StandInServer.Call call) {
        String account = SESSIONS.get(call.param("userToken"));
        return account == null ? null : TRUMPETS.computeIfAbsent(account, key -> new ArrayList<>());
    }

    private static String[] find(StandInServer.Call call) {
        List<String[]> trumpets = trumpets(call);
        if (trumpets != null) {
            synchronized (trumpets) {
                for (String[] trumpet : trumpets) {
                    if (trumpet[0].equals(call.param("mTrumpetToken"))) {
                        return trumpet;
                    }
                }
            }
        }
        return null;
    }

    private static String trumpet(String[] trumpet) {
        return "{\"trumpetToken\":" + q(trumpet[0]) + ",\"remark\":" + q(trumpet[1]) + "}";
    }

    private static String ok(String data) {
        return "{\"status\":1,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(String msg) {
        return "{\"status\":0,\"msg\":" + q(msg) + "}";
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
