/*
 * Callback for work on the view after a loaded resource is set, such as the fade
 * LoadRequestBuilder adds.
 */
package com.bramerel.in.photo.collage;

import android.widget.ImageView;

/**
 * Runs on a view once a loaded resource is shown in it.
 */
public interface LoadAnimation<R> {

    void animate(R resource, ImageView view);
}
