/*
 * Adds the tapped album's photo list to FlyAnimInfo's position and point; getPhotos returns that
 * same list, not a copy.
 */
package com.bramerel.in.photo.collage;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when a photo of an open album is tapped; carries the album's photo list, which the
 * position indexes.
 */
public class AlbumPicsEvent extends FlyAnimInfo {

    public ArrayList<PhotoRecord> photos;

    public AlbumPicsEvent(int position, int x, int y, ArrayList<PhotoRecord> photos) {
        super(position, x, y);
        this.photos = photos;
    }

    public List<PhotoRecord> getPhotos() {
        return photos;
    }
}
