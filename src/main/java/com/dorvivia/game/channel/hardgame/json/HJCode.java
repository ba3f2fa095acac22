/*
 * code is read with a default of -1, so an answer without a code counts as failure. msg defaults
 * to an empty string.
 */
package com.dorvivia.game.channel.hardgame.json;

import com.dorvivia.game.jackson.Jackson;

/**
 * A hard-game server answer: {"code": 0, "msg": "...", "data": {...}}; code 0 is success.
 */
public class HJCode extends Jackson {

    public boolean success() {
        return 0 == get(-1, "code");
    }

    public String message() {
        return get("", "msg");
    }
}
