package com.bramerel.in.photo.collage;

import android.net.Uri;

/**
 * Returns a Task2 that yields the LoadResult for the given Uri.
 */
public interface UriLoader {

    Task2<LoadResult> load(Uri uri);

}
