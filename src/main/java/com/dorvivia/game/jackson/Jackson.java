package com.dorvivia.game.jackson;

import java.util.List;
import java.util.Map;

/**
 * A parsed JSON tree (HashMap, ArrayList, String, Number, Boolean). get walks a key path and
 * answers in the default's type; a missing path or a value of another type gives the default.
 */
public class Jackson {
    Object mTree;

    @SuppressWarnings("unchecked")
    public <T> T get(T defaultValue, String... path) {
        Object value = mTree;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return defaultValue;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        if (value == null || defaultValue == null) {
            return value == null ? defaultValue : (T) value;
        }
        if (defaultValue instanceof Number && value instanceof Number) {
            Number number = (Number) value;
            if (defaultValue instanceof Float) return (T) Float.valueOf(number.floatValue());
            if (defaultValue instanceof Integer) return (T) Integer.valueOf(number.intValue());
        }
        if (defaultValue instanceof String && (value instanceof Number || value instanceof Boolean)) {
            return (T) String.valueOf(value);
        }
        if (defaultValue instanceof Map) return value instanceof Map ? (T) value : defaultValue;
        if (defaultValue instanceof List) return value instanceof List ? (T) value : defaultValue;
        return defaultValue.getClass().isInstance(value) ? (T) value : defaultValue;
    }
}
