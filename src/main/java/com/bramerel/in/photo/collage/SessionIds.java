/*
 * Each call returns a fresh random UUID as its 36-character hyphenated string.
 */
package com.bramerel.in.photo.collage;

import java.util.UUID;

public final class SessionIds {

    /**
     * A new random id for each call.
     */
    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
