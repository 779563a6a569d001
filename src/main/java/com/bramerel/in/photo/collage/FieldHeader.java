package com.bramerel.in.photo.collage;

/**
 * Begins a field of a struct in a Protocol.
 */
public class FieldHeader {
}
