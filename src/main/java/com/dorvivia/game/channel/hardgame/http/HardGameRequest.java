/*
 * A request map whose function name is hardgame. It can be made only through createHardGame,
 * because the constructor is private.
 */
package com.dorvivia.game.channel.hardgame.http;

import com.dorvivia.game.request.RequestMap;

/**
 * A request to the hard-game server: the signed device fields of RequestMap plus the caller's.
 */
public class HardGameRequest extends RequestMap {

    private HardGameRequest() {
        super("hardgame");
    }

    public static HardGameRequest createHardGame() {
        return new HardGameRequest();
    }
}
