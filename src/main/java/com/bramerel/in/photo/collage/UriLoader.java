package com.bramerel.in.photo.collage;

import android.net.Uri;

import bolts.Task;

/**
 * Returns a Task that yields the LoadResult for the given Uri.
 */
public interface UriLoader {

    Task<LoadResult> load(Uri uri);

}
