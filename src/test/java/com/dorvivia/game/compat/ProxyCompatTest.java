/*
 * Checks ProxyCompat.proxy. When the third argument is true, proxies for the same class name
 * forward to one kept instance, so its counter carries on from one proxy to the next. When it is
 * false, the proxy gets an instance of its own. A class name that cannot be loaded gives a proxy
 * whose methods return the default of their return type.
 */
package com.dorvivia.game.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyCompatTest {

    public interface Counter {
        int next(String label);

        boolean ready();
    }

    public static class Counting implements Counter {
        private int mCount;

        public int next(String label) {
            return ++mCount;
        }

        public boolean ready() {
            return true;
        }
    }

    @Test
    public void callsGoToOneSharedInstanceAndAnAbsentClassDoesNothing() {
        Counter first = (Counter) ProxyCompat.proxy(Counting.class.getName(), new Class[]{Counter.class}, true, false);
        // Its fourth argument differs from the first proxy's, yet the two still share one
        // instance.
        Counter second = (Counter) ProxyCompat.proxy(Counting.class.getName(), new Class[]{Counter.class}, true, true);
        Counter own = (Counter) ProxyCompat.proxy(Counting.class.getName(), new Class[]{Counter.class}, false, false);
        assertEquals(1, first.next("a"));
        assertEquals(2, second.next("b"));
        // own has its own instance, so its count starts again at 1.
        assertEquals(1, own.next("c"));

        // As HardChannelGame's DelegateGame: the class is absent, the calls answer defaults.
        Counter absent = (Counter) ProxyCompat.proxy("com.dorvivia.game.plugin.Absent", new Class[]{Counter.class}, true, true);
        // The int method answers 0 and the boolean method answers false.
        assertEquals(0, absent.next("d"));
        assertFalse(absent.ready());
    }
}
