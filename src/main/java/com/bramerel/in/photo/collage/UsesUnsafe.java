package com.bramerel.in.photo.collage;

/**
 * Marks a class that reaches fields through sun.misc.Unsafe (see UnsafeAccess).
 */
public @interface UsesUnsafe {
}
