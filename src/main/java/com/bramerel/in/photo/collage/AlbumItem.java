/*
 * Holds one album's name, photo count and cover record; count starts at 0 and is set only through
 * the public field. getCover decodes the cover photo's file on first call and caches the bitmap on
 * the item.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One photo folder: its name, its number of photos and its newest photo as the cover.
 */
public class AlbumItem {

    /**
     * The cover is decoded down to about this size; the album list shows it at 300x300.
     */
    public static final int COVER_SIZE = 300;

    public String name;
    public int count;
    public PhotoRecord coverPhoto;
    public Bitmap cover;

    public AlbumItem(String name, PhotoRecord coverPhoto) {
        this.name = name;
        this.coverPhoto = coverPhoto;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public PhotoRecord getCoverPhoto() {
        return coverPhoto;
    }

    /**
     * Decoded on first use and kept; null when the file cannot be decoded.
     */
    public Bitmap getCover() {
        // A failed decode leaves cover null, so each later call tries again.
        if (cover == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the image size from the path returned by the cover
            // record's getDescription.
            BitmapFactory.decodeFile(coverPhoto.getDescription(), options);
            // The sample size is the short side over COVER_SIZE, e.g. 4000x3000 gives 3000/300 =
            // 10; smaller images, and unreadable ones with size -1, get 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / COVER_SIZE);
            options.inJustDecodeBounds = false;
            cover = BitmapFactory.decodeFile(coverPhoto.getDescription(), options);
        }
        return cover;
    }
}
