package com.bramerel.in.photo.collage;

/**
 * Begins a map in a Protocol.
 */
public class MapHeader {
}
