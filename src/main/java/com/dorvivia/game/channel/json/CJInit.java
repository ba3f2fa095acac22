package com.dorvivia.game.channel.json;

import com.dorvivia.game.jackson.Jackson;
import com.dorvivia.game.jackson.JacksonParser;

import java.util.ArrayList;
import java.util.List;

public class CJInit extends CJCode {

    /** Whether logins and pays go straight to the channel SDK. */
    public boolean switchLogin() {
        return 1 == get(0, "data", "switchLogin");
    }

    public String getNotify() {
        return get("", "data", "notify");
    }

    public int getTargetVersionCode() {
        return get(0, "data", "targetVersionCode");
    }

    public String getTargetVersionDownload() {
        return get("", "data", "targetVersionDownload");
    }

    public boolean isForceUpdate() {
        return 1 == get(0, "data", "forceUpdate");
    }

    public List<Plugin> getPlugins() {
        List<Plugin> plugins = new ArrayList<>();
        for (Object node : get(new ArrayList<>(), "data", "plugins")) {
            plugins.add(JacksonParser.parser(node, Plugin.class));
        }
        return plugins;
    }

    /** A plugin apk the game loads: file name, least version, download url. */
    public static class Plugin extends Jackson {

        public String getName() {
            return get("", "name");
        }

        public int getVersion() {
            return get(0, "version");
        }

        public String getUrl() {
            return get("", "url");
        }
    }
}
