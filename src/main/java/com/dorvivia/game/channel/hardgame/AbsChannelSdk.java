/*
 * Routes a ChannelSdk.execute call by the param's function name. Only
 * HardChannelGame.GET_CHANNEL_PAY_EXTENSION_INFOS is handled, by the subclass's
 * getChannelExtension, which reports through the same succ and failed consumers.
 */
package com.dorvivia.game.channel.hardgame;

import android.app.Activity;

import com.dorvivia.game.core.interfaces.ChannelSdk;
import com.dorvivia.game.core.param.SDKParam;
import com.dorvivia.game.function.Consumer;

/**
 * Base of a channel SDK: execute runs the function the param names.
 */
public abstract class AbsChannelSdk implements ChannelSdk {

    @Override
    public void execute(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed) {
        if (HardChannelGame.GET_CHANNEL_PAY_EXTENSION_INFOS.equals(param.getFunction())) {
            getChannelExtension(activity, param, succ, failed);
        } else {
            // Any other function fails at once with a message naming it, so an unknown function
            // still ends in a callback.
            failed.accept("不支持的功能: " + param.getFunction());
        }
    }

    /**
     * The channel's fields for a payment order.
     */
    protected abstract void getChannelExtension(Activity activity, SDKParam param, Consumer<SDKParam> succ, Consumer<String> failed);
}
