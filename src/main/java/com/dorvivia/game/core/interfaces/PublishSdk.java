package com.dorvivia.game.core.interfaces;

/**
 * The publish SDK takes the same game calls and activity callbacks as a channel SDK, and hands
 * them on to one.
 */
public interface PublishSdk extends ChannelSdk {
}
