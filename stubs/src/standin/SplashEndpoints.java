/*
 * Stands in for the publish server's and the channel server's splash calls (init, active, the
 * backup host's host lookup) and for the channel protocol's "__security" cipher on the server side.
 * Answers come from the state below and the request; a request whose sign header doesn't match
 * its body is refused.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SplashEndpoints {

    /**
     * What each server announces on init: notify, targetVersionCode (the caller's own gameVersion
     * when unset), targetVersionDownload, forceUpdate (0/1), plugins (list of {name, version, url}),
     * and for the channel switchLogin (0/1).
     */
    public static final Map<String, Object> PUBLISH = new ConcurrentHashMap<>();
    public static final Map<String, Object> CHANNEL = new ConcurrentHashMap<>();
    /** "publish:" or "channel:" plus the device id of each device that reported active. */
    public static final Set<String> ACTIVE = ConcurrentHashMap.newKeySet();

    static void register() {
        StandInServer.route("/publish/init", call -> init(call, PUBLISH));
        StandInServer.route("/publish/active", call -> active(call, "publish:"));
        StandInServer.route("/channel/init", call -> init(call, CHANNEL));
        StandInServer.route("/channel/active", call -> active(call, "channel:"));
        // The host that answered: the backup host sends the game to itself
        StandInServer.route("/channel/host", call -> answer(call, new JSONObject()
                .put("url", "http://" + call.headers.get("host"))));
    }

    public static void reset() {
        PUBLISH.clear();
        CHANNEL.clear();
        ACTIVE.clear();
    }

    private static String init(StandInServer.Call call, Map<String, Object> state) throws Exception {
        JSONObject data = new JSONObject()
                .put("notify", state.getOrDefault("notify", ""))
                .put("targetVersionCode", state.getOrDefault("targetVersionCode", Integer.parseInt("0" + call.param("gameVersion"))))
                .put("targetVersionDownload", state.getOrDefault("targetVersionDownload", ""))
                .put("forceUpdate", state.getOrDefault("forceUpdate", 0))
                .put("switchLogin", state.getOrDefault("switchLogin", 0))
                .put("plugins", new JSONArray((java.util.List<?>) state.getOrDefault("plugins", java.util.List.of())));
        return answer(call, data);
    }

    private static String active(StandInServer.Call call, String server) throws Exception {
        String device = call.headers.getOrDefault("did", "");
        if (!device.isEmpty()) {
            ACTIVE.add(server + device);
        }
        return answer(call, new JSONObject().put("device", device));
    }

    private static String answer(StandInServer.Call call, JSONObject data) throws Exception {
        if (!sign(call.params).equals(call.headers.get("sign"))) {
            return new JSONObject().put("code", 1).put("msg", "sign error").toString();
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    /** The request signing rule: MD5 of "k1=v1&k2=v2..." in sorted key order plus the secret. */
    static String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((text + "SIGN_SECRET_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A "__security" field's value for the given text, as the channel servers write it. */
    public static String security(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("dorvivia-channel".getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
