package com.bramerel.in.photo.collage;

/**
 * Begins a set in a Protocol.
 */
public class SetHeader {
}
