/*
 * A named list of photos. The no-argument form starts with a null name and an empty ArrayList that
 * can grow.
 */
package com.bramerel.in.photo.collage;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of photos.
 */
public class ImageFolder {

    public String name;
    public List<PhotoRecord> photos;

    public ImageFolder() {
        this(null, new ArrayList<PhotoRecord>());
    }

    public ImageFolder(String name, List<PhotoRecord> photos) {
        this.name = name;
        this.photos = photos;
    }

    /**
     * Returns the held list itself, so changes made by a caller show in the folder.
     */
    public List<PhotoRecord> getPhotos() {
        return photos;
    }
}
