/*
 * The answer of the active call, read only through the code and message of PJCode.
 */
package com.dorvivia.game.publish.json;

public class PJActive extends PJCode {
}
