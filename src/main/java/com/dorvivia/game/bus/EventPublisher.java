/*
 * Dispatches events identified by an integer code to every attached SDKEventReceiver, using
 * reflection. Receivers attach themselves when constructed. publish walks each receiver's class
 * chain for methods whose @Subscribe value equals the code, and call fits the published values to
 * each method's parameter count before invoking it. One shared instance holds the receiver list
 * under its own monitor.
 */
package com.dorvivia.game.bus;

import com.dorvivia.game.compat.LogCompat;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the @Subscribe(code) methods of every attached receiver, private or not, with the
 * published values; missing values are passed as null (or 0 / false) and extra values dropped.
 */
public final class EventPublisher {
    private static final EventPublisher sInstance = new EventPublisher();
    private final List<SDKEventReceiver> mReceivers = new ArrayList<>();

    public static EventPublisher instance() {
        return sInstance;
    }

    synchronized void attach(SDKEventReceiver receiver) {
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    synchronized void detach(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public void publish(int code, Object... values) {
        LogCompat.e("event " + code);
        List<SDKEventReceiver> receivers;
        synchronized (this) {
            // Copying under the lock lets a handler attach or detach receivers while this loop
            // runs, without a concurrent modification failure.
            receivers = new ArrayList<>(mReceivers);
        }
        for (SDKEventReceiver receiver : receivers) {
            // The walk stops at SDKEventReceiver, so methods declared at every subclass level are
            // found, including private ones that getMethods would not return.
            for (Class<?> type = receiver.getClass(); type != SDKEventReceiver.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.value() == code) {
                        call(receiver, method, values);
                    }
                }
            }
        }
    }

    private static void call(SDKEventReceiver receiver, Method method, Object[] values) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // For a method (int, String) and values (5), args become {5, null}. For (String, int)
            // with no values, args become {null, 0}, where the 0 is read from a new one-element
            // int array. A value of the wrong type makes invoke throw IllegalArgumentException,
            // which the second catch logs.
            args[i] = i < values.length ? values[i]
                    : types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
        }
        try {
            method.setAccessible(true);
            method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            LogCompat.e(method.getName(), e.getCause());
        } catch (Exception e) {
            LogCompat.e(method.getName(), e);
        }
    }
}
