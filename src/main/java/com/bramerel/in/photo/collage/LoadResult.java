package com.bramerel.in.photo.collage;

/**
 * What a UriLoader yields for a Uri.
 */
public class LoadResult {
}
