/*
 * Hands out a Scheme, raw typed, so callers pick its record type.
 */
package com.bramerel.in.photo.collage;

public interface SchemeFactory {

    Scheme getScheme();
}
