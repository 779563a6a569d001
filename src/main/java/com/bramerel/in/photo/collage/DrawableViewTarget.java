/*
 * Holds the ImageView that an ImageLoader request ends in. It shows the loaded drawable there and
 * then runs the request's animation, if it has one.
 */
package com.bramerel.in.photo.collage;

import android.widget.ImageView;

/**
 * Receives an ImageLoader result for an ImageView; subclasses may act when it is shown.
 */
public class DrawableViewTarget {

    public ImageView view;

    public DrawableViewTarget(ImageView view) {
        this.view = view;
    }

    /**
     * Shows the loaded drawable, then runs the animation, if any.
     */
    public void onResourceReady(LoadedDrawable resource, LoadAnimation<? super LoadedDrawable> animation) {
        // The drawable is set first, so the animation plays over the new image.
        view.setImageDrawable(resource);
        if (animation != null) {
            animation.animate(resource, view);
        }
    }
}
