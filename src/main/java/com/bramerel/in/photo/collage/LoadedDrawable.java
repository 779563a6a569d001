/*
 * Types a bitmap drawable as an ImageLoader result, so targets and LoadAnimation can be declared
 * for it; it adds nothing to BitmapDrawable.
 */
package com.bramerel.in.photo.collage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap that ImageLoader has loaded, as a drawable.
 */
public class LoadedDrawable extends BitmapDrawable {

    public LoadedDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
