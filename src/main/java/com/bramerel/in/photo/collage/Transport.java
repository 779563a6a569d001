package com.bramerel.in.photo.collage;

/**
 * The byte channel under a Protocol.
 */
public abstract class Transport {
}
