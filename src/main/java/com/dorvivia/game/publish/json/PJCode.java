package com.dorvivia.game.publish.json;

import com.dorvivia.game.jackson.Jackson;

/** A publish server answer: {"code": 0, "msg": "...", "data": {...}}; code 0 is success. */
public class PJCode extends Jackson {

    public boolean success() {
        // A missing code falls back to -1, so an answer without one counts as failure.
        return 0 == get(-1, "code");
    }

    public String message() {
        return get("", "msg");
    }
}
