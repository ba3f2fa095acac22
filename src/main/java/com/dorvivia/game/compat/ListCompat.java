/*
 * Copies a string list into a new array of the same size and order.
 */
package com.dorvivia.game.compat;

import java.util.List;

public final class ListCompat {

    public static String[] toStringArray(List<String> list) {
        return list.toArray(new String[0]);
    }
}
