/*
 * Pairs a fixed key with a value that each subclass supplies when asked.
 */
package com.bramerel.in.photo.collage;

/**
 * A value kept under a key, e.g. "mac"; each subclass says where the value comes from.
 */
public abstract class KeyedPrefs {

    public final String key;

    public KeyedPrefs(String key) {
        this.key = key;
    }

    public abstract String getIdentifierValue();
}
