/*
 * Decodes an image from the assets or from a folder on disk, chosen by the folder string, passing
 * the caller's options through.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * Decodes name from the assets when folder is "asset", else the file name in folder. With
     * inJustDecodeBounds only the options are filled. Returns null when nothing can be read.
     */
    public static Bitmap decode(Context context, String folder, String name, BitmapFactory.Options opts) {
        // Any folder other than the literal "asset", null included, is treated as a directory; new
        // File(null, name) then uses name alone.
        if (!"asset".equals(folder)) {
            return BitmapFactory.decodeFile(new File(folder, name).getPath(), opts);
        }
        // try-with-resources closes the asset stream once decoding returns or fails.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
