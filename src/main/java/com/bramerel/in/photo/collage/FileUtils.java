/*
 * Builds a path for a file that sits beside another file.
 */
package com.bramerel.in.photo.collage;

import java.io.File;

/**
 * File path helpers.
 */
public class FileUtils {

    /**
     * The path of fileName in the folder that holds path: "/a/b/c.jpg" and "d.jpg" give
     * "/a/b/d.jpg".
     */
    public static String buildMediaPath(String path, String fileName) {
        // A path with no parent folder, such as "c.jpg", gives a null parent, and the result is
        // then just fileName.
        return new File(new File(path).getParentFile(), fileName).getPath();
    }
}
