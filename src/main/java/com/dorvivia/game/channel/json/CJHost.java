/*
 * Reads the URL from data.url, or an empty string if it is absent. It is meant for
 * ChannelHttpClient.setHost.
 */
package com.dorvivia.game.channel.json;

/** The backup host's answer: the channel host to use. */
public class CJHost extends CJCode {

    public String getUrl() {
        return get("", "data", "url");
    }
}
