/*
 * Finds classes through AppPlugin.loadClass, so plugin classes are reachable too, and calls
 * methods that take no arguments. call on a Class runs a static method with a null receiver, while
 * on any other value it runs an instance method of that value's class. Each result is wrapped
 * again, so calls chain.
 */
package com.dorvivia.game.reflect;

import com.dorvivia.game.pm.AppPlugin;

import java.lang.reflect.Method;

/**
 * Static calls by class and method name: on(className).call(method).get().
 */
public final class Reflect {
    private final Object mValue;

    private Reflect(Object value) {
        mValue = value;
    }

    public static Reflect on(String className) throws ClassNotFoundException {
        return new Reflect(AppPlugin.loadClass(className));
    }

    public Reflect call(String name) throws Exception {
        Class<?> type = mValue instanceof Class ? (Class<?>) mValue : mValue.getClass();
        // getDeclaredMethod finds only a method that takes no parameters and is declared on that
        // exact class, not an inherited one. setAccessible lets a private method run.
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return new Reflect(method.invoke(mValue instanceof Class ? null : mValue));
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mValue;
    }
}
