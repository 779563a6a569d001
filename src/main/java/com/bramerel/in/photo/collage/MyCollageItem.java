/*
 * Holds one saved collage's bitmap, file path and scale as plain public fields with no logic.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Bitmap;

/**
 * One saved collage of the My collages screen: its decoded image, its path and its scale.
 */
public class MyCollageItem {

    public Bitmap bitmap;
    public String path;
    public float scale;

    public MyCollageItem(Bitmap bitmap, String path, float scale) {
        this.bitmap = bitmap;
        this.path = path;
        this.scale = scale;
    }
}
