package com.dorvivia.game.channel.hardgame.json;

/**
 * The hard-game server's answer to a role upload.
 */
public class HJRole extends HJCode {
}
