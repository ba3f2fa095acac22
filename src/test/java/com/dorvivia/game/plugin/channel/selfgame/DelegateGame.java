/*
 * Appends every execute call to the static EXECUTED list and never calls succ or failed, so a
 * caller waiting for either gets no answer; tests clear the list themselves.
 */
package com.dorvivia.game.plugin.channel.selfgame;

import android.app.Activity;

import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.function.Consumer;

import java.util.ArrayList;
import java.util.List;

/** The self game's channel SDK, which a plugin brings: for the tests, it keeps each execute call. */
public class DelegateGame {
    public static final List<SDKParam> EXECUTED = new ArrayList<>();

    public void execute(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        EXECUTED.add(param);
    }
}
