package com.bramerel.in.photo.collage;

/**
 * Marks a rendering method whose failures must not reach the caller.
 */
public @interface RenderSafe {
}
