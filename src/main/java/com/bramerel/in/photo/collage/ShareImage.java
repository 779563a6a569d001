/*
 * Keeps only the drawable id; the context argument is not stored.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

/**
 * An image to share, from a drawable of the app.
 */
public class ShareImage {
    public final int drawableRes;

    public ShareImage(Context context, int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
