/*
 * Stand-in for the jiuwan plug-in host (outside code that can't be had here): only what
 * com.jw.sdk.jiuqu uses.
 */
package com.jiuwan.sdk.config;

import android.app.ActivityThread;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The channel config the host ships: the plain asset jiuwan/channel.json. */
public class Configurationer {
    private static ChannelConf conf;

    public static synchronized ChannelConf getChannelConf() {
        if (conf == null) {
            try (InputStream in = ActivityThread.currentApplication().getAssets().open("jiuwan/channel.json")) {
                conf = new ChannelConf(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("channel config not readable", e);
            }
        }
        return conf;
    }

    public static class ChannelConf {
        private final JSONObject json;

        ChannelConf(JSONObject json) {
            this.json = json;
        }

        public String getAppid() {
            return json.optString("appid");
        }

        public String getAppkey() {
            return json.optString("appkey");
        }

        public Object getValue(String key) throws JSONException {
            return json.get(key);
        }
    }
}
