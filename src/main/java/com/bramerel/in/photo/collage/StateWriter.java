/*
 * Wraps a SharedPreferences.Editor and stages values on it. Nothing here calls commit or apply, so
 * the caller must do that for the writes to persist. Arrays are flattened into one entry per
 * element.
 */
package com.bramerel.in.photo.collage;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Writes editor state into preferences. An array goes under key_0, key_1, ... as
 * RecordingMatrix.loadFromPreferences reads it.
 */
public class StateWriter {
    public final SharedPreferences.Editor editor;

    public StateWriter(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putFloatArray(String key, float[] values) {
        for (int i = 0; i < values.length; i++) {
            // E.g. key "m" with {1.5, 2} stores m_0 = 1.5 and m_1 = 2; an empty array writes
            // nothing.
            editor.putFloat(key + "_" + i, values[i]);
        }
    }

    public void put(String key, int[] values) {
        for (int i = 0; i < values.length; i++) {
            editor.putInt(key + "_" + i, values[i]);
        }
    }

    /**
     * Numbers the entries from start: key_start, key_start+1, ...
     */
    public void put(String key, ArrayList<Integer> values, int start) {
        for (int i = 0; i < values.size(); i++) {
            editor.putInt(key + "_" + (start + i), values.get(i));
        }
    }
}
