/*
 * Parses text with org.json's JSONTokener and hands the value to JacksonParser.tree, giving back
 * the caller's fallback when parsing throws JSONException.
 */
package com.daldara.game.common.code.impl;

import com.dorvivia.game.jackson.JacksonParser;

import org.json.JSONException;
import org.json.JSONTokener;

/** Decodes JSON text: objects become nested Maps, arrays Lists. */
public class JsonObjectCoder {

    /** The second argument (a default for text that is no JSON) is returned when decoding fails. */
    public Object decode(String text, Object fallback) {
        try {
            // nextValue reads only the first JSON value, so text after it is not checked.
            return JacksonParser.tree(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return fallback;
        }
    }
}
