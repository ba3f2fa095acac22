package com.dorvivia.game.core.param;

import java.util.HashMap;
import java.util.Map;

/**
 * A string map handed along the game calls, plus the function an execute call names.
 */
public class SDKParam {
    private final Map<String, String> mMap = new HashMap<>();
    private String mFunction;

    public SDKParam put(String key, String value) {
        mMap.put(key, value);
        return this;
    }

    public SDKParam putAll(SDKParam param) {
        if (param != null) {
            mMap.putAll(param.mMap);
            if (param.mFunction != null) {
                mFunction = param.mFunction;
            }
        }
        return this;
    }

    public Map<String, String> toMap() {
        return new HashMap<>(mMap);
    }

    public String getFunction() {
        return mFunction;
    }

    public SDKParam setFunction(String function) {
        mFunction = function;
        return this;
    }

    protected String get(String key) {
        return mMap.get(key);
    }

    protected int getInt(String key) {
        try {
            return Integer.parseInt(mMap.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return (mFunction == null ? "" : mFunction) + mMap;
    }
}
