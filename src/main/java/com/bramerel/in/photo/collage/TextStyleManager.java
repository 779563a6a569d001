/*
 * reset only calls BitmapCache.clear; this class holds no state of its own.
 */
package com.bramerel.in.photo.collage;

/**
 * The text styles shared across the editor: the typefaces made from the font assets. Resetting
 * them makes the next fit read each font afresh.
 */
public class TextStyleManager {

    public static void reset() {
        BitmapCache.clear();
    }
}
