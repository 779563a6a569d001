/*
 * Maps ImageLoader keys to files in an "images" folder under the app's cache directory. The folder
 * is created when the cache is built, and clear deletes the files in it.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

import java.io.File;

/**
 * Files for ImageLoader's keys, in the app's cache folder.
 */
public class DiskCache {

    public File cacheDir;

    public DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public File getFile(String key) {
        // The file is named by the key's decimal hashCode, so keys with equal hash codes map to
        // the same file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
