package com.bramerel.in.photo.collage;

/**
 * Posted to return from an album's photos to the album list.
 */
public class AlbumEvent {
}
