/*
 * The active answer. Only CJCode's success and message are read from it.
 */
package com.dorvivia.game.channel.json;

public class CJActive extends CJCode {
}
