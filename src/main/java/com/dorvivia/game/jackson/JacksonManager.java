package com.dorvivia.game.jackson;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest parsed instance of each class, so later readers find what a client parsed.
 */
public final class JacksonManager {
    private static final JacksonManager sManager = new JacksonManager();
    private final ConcurrentHashMap<Class<?>, Object> mInstances = new ConcurrentHashMap<>();

    public static JacksonManager manager() {
        return sManager;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        return (T) mInstances.get(type);
    }

    public void put(Object instance) {
        mInstances.put(instance.getClass(), instance);
    }
}
