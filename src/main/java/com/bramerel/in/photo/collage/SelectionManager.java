/*
 * One process-wide instance maps a photo path to its bitmap. put replaces any bitmap already under
 * that path, and entries stay until removed or cleared.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The bitmaps of the picked photos, keyed by path.
 */
public class SelectionManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final SelectionManager INSTANCE = new SelectionManager();

    public Map<String, Bitmap> bitmaps = new HashMap<>();

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public void putBitmap(String path, Bitmap bitmap) {
        bitmaps.put(path, bitmap);
    }

    public void removeBitmap(String path) {
        bitmaps.remove(path);
    }

    public void clear() {
        bitmaps.clear();
    }
}
