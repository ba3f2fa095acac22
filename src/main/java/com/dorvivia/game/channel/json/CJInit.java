/*
 * Adds channel-only fields read from data. switchLogin is true only when the value is exactly 1,
 * with 0 as the default. notify defaults to an empty string.
 */
package com.dorvivia.game.channel.json;

import com.dorvivia.game.publish.json.PJInit;

/** The channel's init answer: the publish init's fields (update, plugins) plus its own. */
public class CJInit extends PJInit {

    /** Whether logins and pays go straight to the channel SDK. */
    public boolean switchLogin() {
        return 1 == get(0, "data", "switchLogin");
    }

    public String getNotify() {
        return get("", "data", "notify");
    }
}
