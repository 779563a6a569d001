/*
 * A process-wide map from asset path to Typeface, filled on first request and emptied by clear.
 * Both methods lock the class, so concurrent callers do not create or store a face twice.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces made from asset font files, kept by asset path so each file is read once.
 */
public class BitmapCache {
    public static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            // If createFromAsset throws, nothing is put in the map and the next call tries again.
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    public static synchronized void clear() {
        typefaces.clear();
    }
}
