package com.bramerel.in.photo.collage;

/**
 * Immutable holder for one string; the no-argument form holds an empty string.
 */
public final class TextValue {
    public final String value;

    public TextValue() {
        this("");
    }

    public TextValue(String value) {
        this.value = value;
    }
}
