/*
 * Reads and writes strings and integers in the app's private settings file. Setters use apply, so
 * a read right after a write sees the new value in memory while the disk write finishes in the
 * background.
 */
package com.dorvivia.game.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvivia.game.Constants;

/**
 * The SDK's settings (SharedPreferences named Constants.SETTINGS); values come first, keys last.
 */
public final class Preferences {
    private final SharedPreferences mPreferences;

    private Preferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static Preferences system() {
        return new Preferences(Constants.getApplication().getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE));
    }

    /**
     * Returns defaultValue when the key is missing. A value stored under the key with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public String getString(String defaultValue, String key) {
        return mPreferences.getString(key, defaultValue);
    }

    public void setString(String value, String key) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInteger(int defaultValue, String key) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void setInteger(int value, String key) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
