/*
 * Attaches every subclass instance to the shared EventPublisher during construction. After detach,
 * publish no longer calls that instance.
 */
package com.dorvivia.game.bus;

/**
 * Extend it with @Subscribe(code) methods. It is attached to the publisher when made and gets
 * events until detach().
 */
public abstract class SDKEventReceiver {

    protected SDKEventReceiver() {
        EventPublisher.instance().attach(this);
    }

    public void detach() {
        EventPublisher.instance().detach(this);
    }
}
