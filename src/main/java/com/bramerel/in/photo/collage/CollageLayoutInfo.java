package com.bramerel.in.photo.collage;

/**
 * Type of the editor's layoutInfo field, which nothing reads yet.
 */
public class CollageLayoutInfo {
}
