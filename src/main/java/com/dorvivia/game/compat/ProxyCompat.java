/*
 * Builds java.lang.reflect.Proxy objects whose handler forwards each interface call, matched by
 * name and parameter types, to a target made through AppPlugin.loadClass. The target lives in a
 * one-slot array captured by the handler, filled either now or at the first call. Shared targets
 * are cached in sShared by class name, under the class lock that instance holds.
 */
package com.dorvivia.game.compat;

import com.dorvivia.game.pm.AppPlugin;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes an interface proxy over an instance of a class given by name (found in the app or in a
 * loaded plugin); each call goes to the instance's method of the same name and parameter types.
 * shared: all shared proxies of one class name use one instance. lazy: the instance is made at the
 * first call, not now, so a class that a plugin brings later is found; while such a class can't be
 * made, the failure is logged and calls do nothing (they answer false, 0 or null). A class made now
 * that can't be made is an error.
 */
public final class ProxyCompat {
    private static final Map<String, Object> sShared = new HashMap<>();

    public static Object proxy(final String className, Class<?>[] interfaces, final boolean shared, boolean lazy) {
        LogCompat.e("proxy " + className);
        // A one-element array lets the handler fill in the target later, although an inner class
        // can capture only final locals.
        final Object[] target = new Object[1];
        if (!lazy && (target[0] = instance(className, shared)) == null) {
            throw new IllegalArgumentException("can't make " + className);
        }
        return Proxy.newProxyInstance(ProxyCompat.class.getClassLoader(), interfaces, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object's methods never reach the target. equals compares identity, hashCode is
                // the identity hash, and toString gives className plus @proxy, so a proxy can sit
                // in sets or maps before its class loads.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : className + "@proxy";
                }
                // A lazy proxy retries instance on every call until it succeeds, so a class a
                // plugin loads later is picked up.
                if (target[0] == null) {
                    target[0] = instance(className, shared);
                }
                if (target[0] == null) {
                    return nothing(method.getReturnType());
                }
                try {
                    // getMethod finds only public methods, inherited ones included, and the
                    // parameter types must match the interface's exactly.
                    Method real = target[0].getClass().getMethod(method.getName(), method.getParameterTypes());
                    real.setAccessible(true);
                    return real.invoke(target[0], args);
                } catch (InvocationTargetException e) {
                    // The target's own exception is rethrown unwrapped rather than as
                    // InvocationTargetException.
                    throw e.getCause();
                }
            }
        });
    }

    private static synchronized Object instance(String className, boolean shared) {
        // A proxy that is not shared gets a fresh instance whenever instance is called.
        Object instance = shared ? sShared.get(className) : null;
        if (instance == null) {
            try {
                instance = AppPlugin.loadClass(className).getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                LogCompat.e("can't make " + className, e);
                return null;
            }
            if (shared) {
                sShared.put(className, instance);
            }
        }
        return instance;
    }

    private static Object nothing(Class<?> type) {
        // For int this gives 0 and for boolean false, read from a new one-element array. void and
        // object types give null.
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
