/*
 * Checks EventPublisher delivery to a receiver registered through DroidSdk.Game. Methods marked
 * @Subscribe with an event id get the published values by position: missing trailing values arrive
 * as null, extra values are dropped, and private methods are reached too. An id that has no
 * subscriber is ignored, and after the receiver is unregistered nothing more reaches it.
 */
package com.dorvivia.game.bus;

import static org.junit.Assert.assertEquals;

import com.dorvivia.game.core.DroidSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventPublisherTest {

    @Test
    public void subscribedMethodsGetTheValuesUntilDetached() {
        final List<String> got = new ArrayList<>();
        SDKEventReceiver receiver = new SDKEventReceiver() {
            @Subscribe(4)
            private void onLogin(String userId, String token) {
                got.add("4:" + userId + "," + token);
            }

            @Subscribe(21)
            void onExecuteFailure(Object param, String error) {
                got.add("21:" + param + "," + error);
            }

            @Subscribe(1)
            void onInit() {
                got.add("1");
            }
        };
        DroidSdk.Game.registerSDKEventReceiver(receiver);
        EventPublisher.instance().publish(4, "u1", "t1");
        // Only one value is published, so error arrives as null.
        EventPublisher.instance().publish(21, "p");
        // The extra value is dropped, because onInit takes no parameters.
        EventPublisher.instance().publish(1, "extra");
        EventPublisher.instance().publish(5, "nobody listens");
        assertEquals("[4:u1,t1, 21:p,null, 1]", got.toString());

        DroidSdk.Game.unregisterSDKEventReceiver(receiver);
        EventPublisher.instance().publish(1);
        // The count stays 3 after the receiver is unregistered.
        assertEquals(3, got.size());
    }
}
