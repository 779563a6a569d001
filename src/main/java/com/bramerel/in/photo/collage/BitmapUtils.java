/*
 * Renders a view into a new ARGB_8888 bitmap of its current size; a width or height of 0 makes
 * createBitmap throw.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * A copy of what the laid-out view shows.
     */
    public static Bitmap fromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
