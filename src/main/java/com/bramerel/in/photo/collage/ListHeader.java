package com.bramerel.in.photo.collage;

/**
 * Begins a list in a Protocol.
 */
public class ListHeader {
}
