/*
 * Builds the publish server's calls. Each method makes a RequestMap for its action name and posts
 * its header and body maps to the host plus a path. It returns a lazy Observable that parses the
 * answer into the bean type, so nothing is sent until subscribe. One shared instance serves all
 * callers.
 */
package com.dorvivia.game.publish.http;

import com.dorvivia.game.Constants;
import com.dorvivia.game.publish.json.PJActive;
import com.dorvivia.game.publish.json.PJInit;
import com.dorvivia.game.request.JsonPost;
import com.dorvivia.game.request.RequestMap;
import com.dorvivia.game.rxlite.Observable;

/** The publish server's calls, on Constants.Publish.getHost(). */
public final class PublishHttpClient {

    private static final PublishHttpClient CLIENT = new PublishHttpClient();

    public static PublishHttpClient httpClient() {
        return CLIENT;
    }

    /**
     * The header and body are built when init() is called, not when the result is subscribed, so a
     * later subscribe sends the values of that moment.
     */
    public Observable<PJInit> init() {
        RequestMap request = new RequestMap("init");
        return JsonPost.post(Constants.Publish.getHost() + "/publish/init", request.buildHeader(), request.buildBody(), PJInit.class);
    }

    public Observable<PJActive> active() {
        RequestMap request = new RequestMap("active");
        return JsonPost.post(Constants.Publish.getHost() + "/publish/active", request.buildHeader(), request.buildBody(), PJActive.class);
    }
}
