/*
 * Queries the media store for every image, newest first, and turns each cursor row into a
 * PhotoRecord. getAlbums then groups that same list by parent directory into AlbumItems. The
 * cursor column indexes 0, 1 and 2 follow the order of PROJECTION, so the two must change
 * together.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from the media store. A record's description is the file's full path,
 * its path the file name and its key the name of its folder.
 */
public class MediaLoader {

    public static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    /**
     * Every photo, newest first.
     */
    public static List<PhotoRecord> getAllPhotos(Context context) {
        List<PhotoRecord> photos = new ArrayList<>();
        // The query itself sorts by DATE_ADDED descending, and getAlbums relies on that order to
        // pick each folder's cover.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                photos.add(new PhotoRecord(cursor.getString(1), cursor.getLong(2), new File(data).getName(), data, false));
            }
        } finally {
            cursor.close();
        }
        return photos;
    }

    /**
     * The photo folders, the one with the newest photo first; each folder's newest photo is its
     * cover.
     */
    public static ArrayList<AlbumItem> getAlbums(Context context) {
        Map<String, AlbumItem> albums = new LinkedHashMap<>();
        for (PhotoRecord photo : getAllPhotos(context)) {
            // Grouping is by the full parent directory, so two folders with the same display name
            // stay apart. A path with no parent groups under the null key, which LinkedHashMap
            // accepts.
            String folder = new File(photo.getDescription()).getParent();
            AlbumItem album = albums.get(folder);
            // The list is newest first, so the first photo seen for a folder is its newest and
            // becomes the cover. Insertion order then puts the folders in order of their newest
            // photo.
            if (album == null) {
                album = new AlbumItem(photo.getKey(), photo);
                albums.put(folder, album);
            }
            // Every photo, the cover included, adds one to the count.
            album.count++;
        }
        return new ArrayList<>(albums.values());
    }
}
