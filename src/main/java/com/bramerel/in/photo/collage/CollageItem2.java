package com.bramerel.in.photo.collage;

import android.graphics.Bitmap;

/**
 * A saved collage in the "My collages" list: its decoded image, its path and its thumbnail scale.
 */
public class CollageItem2 {
    public Bitmap bitmap;
    public String path;
    public float scale;

    public CollageItem2(Bitmap bitmap, String path, float scale) {
        this.bitmap = bitmap;
        this.path = path;
        this.scale = scale;
    }
}
