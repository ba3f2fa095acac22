/*
 * Wraps the three hard-game endpoints. Each method appends its path to the channel host and passes
 * the headers, body and expected answer class to JsonPost.post, returning its Observable. Callers
 * build the headers and body themselves. Login answers are parsed as HJUser and role answers as
 * HJRole, both of which get success and message from HJCode.
 */
package com.dorvivia.game.channel.hardgame.http;

import com.dorvivia.game.Constants;
import com.dorvivia.game.channel.hardgame.json.HJPay;
import com.dorvivia.game.channel.hardgame.json.HJRole;
import com.dorvivia.game.channel.hardgame.json.HJUser;
import com.dorvivia.game.jackson.Jackson;
import com.dorvivia.game.request.JsonPost;
import com.dorvivia.game.rxlite.Observable;

import java.util.Map;

/**
 * The hard-game server's calls, on the channel host. Each answer is parsed into its bean, which
 * JacksonManager keeps as the latest of its class.
 */
public final class HardGameHttpClient {

    private static final HardGameHttpClient sClient = new HardGameHttpClient();

    public static HardGameHttpClient httpClient() {
        return sClient;
    }

    public Observable<HJUser> login(Map<String, String> headers, Map<String, String> body) {
        return post("/hardgame/login", headers, body, HJUser.class);
    }

    public Observable<HJPay> payment(Map<String, String> headers, Map<String, String> body) {
        return post("/hardgame/payment", headers, body, HJPay.class);
    }

    public Observable<HJRole> role(Map<String, String> headers, Map<String, String> body) {
        return post("/hardgame/role", headers, body, HJRole.class);
    }

    private static <T extends Jackson> Observable<T> post(String path, Map<String, String> headers,
                                                         Map<String, String> body, Class<T> type) {
        // The host is fetched from Constants.Channel on every call; nothing here caches it, unlike
        // ChannelHttpClient.
        return JsonPost.post(Constants.Channel.getHost() + path, headers, body, type);
    }
}
