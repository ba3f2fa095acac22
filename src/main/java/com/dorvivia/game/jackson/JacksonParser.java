package com.dorvivia.game.jackson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses JSON text into a Jackson subclass; the instance is also kept in JacksonManager as the
 * latest of its class.
 */
public final class JacksonParser {

    public static <T extends Jackson> T parser(String json, Class<T> type) throws JSONException {
        return parser(tree(new JSONTokener(json).nextValue()), type);
    }

    /**
     * Wraps an already parsed node (for example one element of a list) in a Jackson subclass.
     */
    public static <T extends Jackson> T parser(Object node, Class<T> type) {
        T instance;
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
        instance.mTree = node;
        JacksonManager.manager().put(instance);
        return instance;
    }

    /** A parsed JSON value as plain Java: objects become HashMaps, arrays ArrayLists, NULL null. */
    public static Object tree(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, tree(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(tree(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
