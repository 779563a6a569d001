/*
 * Holds decoded bitmaps in an LruCache sized in bytes. It evicts the least recently used once the
 * total passes an eighth of the heap limit.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by key, the least recently used dropped once they pass an eighth of the heap.
 */
public class MemoryCache {

    /**
     * The limit and sizeOf are both in bytes; e.g. a 256 MB heap gives a 32 MB cache.
     */
    public LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache rejects null values, so a null bitmap is dropped instead of stored.
        if (bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    public void clear() {
        bitmaps.evictAll();
    }
}
