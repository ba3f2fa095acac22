/*
 * Builds channel server requests and posts them through JsonPost. init and active send mHost a
 * RequestMap named after the function, carrying pkgTag and a debug flag of 0 or 1. host asks a
 * backup host, given by the caller, for a replacement URL, which setHost can then install. The
 * client is a singleton made on first use, so the host read then stays until setHost changes it.
 */
package com.dorvivia.game.channel.http;

import com.dorvivia.game.Constants;
import com.dorvivia.game.channel.json.CJActive;
import com.dorvivia.game.channel.json.CJHost;
import com.dorvivia.game.channel.json.CJInit;
import com.dorvivia.game.jackson.Jackson;
import com.dorvivia.game.request.JsonPost;
import com.dorvivia.game.request.RequestMap;
import com.dorvivia.game.rxlite.Observable;

/**
 * The channel server's calls. The host is Constants.Channel.getHost() when the client is first
 * made; setHost re-points it.
 */
public final class ChannelHttpClient {

    private static ChannelHttpClient sClient;
    /**
     * Read when init or active builds its URL, so setHost affects only calls made afterwards.
     */
    private String mHost;

    private ChannelHttpClient(String host) {
        mHost = host;
    }

    public static synchronized ChannelHttpClient httpClient() {
        if (sClient == null) {
            sClient = new ChannelHttpClient(Constants.Channel.getHost());
        }
        return sClient;
    }

    public void setHost(String url) {
        mHost = url;
    }

    public Observable<CJInit> init(String pkgTag, boolean debug) {
        return post(mHost + "/channel/init", request("init", pkgTag, debug), CJInit.class);
    }

    public Observable<CJActive> active(String pkgTag, boolean debug) {
        return post(mHost + "/channel/active", request("active", pkgTag, debug), CJActive.class);
    }

    /** Asks the backup host which channel host to use. */
    public Observable<CJHost> host(String bakHost) {
        // This query goes to bakHost rather than mHost, so it can still be sent when the current
        // host is unreachable. Its request carries only the function name host plus RequestMap's
        // own fields.
        return post(bakHost + "/channel/host", new RequestMap("host"), CJHost.class);
    }

    private static RequestMap request(String function, String pkgTag, boolean debug) {
        // debug true is sent as "1" and false as "0".
        return new RequestMap(function).put("pkgTag", pkgTag).put("debug", debug ? "1" : "0");
    }

    private static <T extends Jackson> Observable<T> post(String url, RequestMap request, Class<T> type) {
        return JsonPost.post(url, request.buildHeader(), request.buildBody(), type);
    }
}
