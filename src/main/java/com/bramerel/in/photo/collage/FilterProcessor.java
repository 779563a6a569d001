/*
 * Wraps GPUImage. Callers set an input bitmap with setInput and read it back filtered with
 * getOutput, or filter any bitmap at once with process. release drops the stored image.
 * SaveCallback receives the Uri of a saved result.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * GPUImage (jp.co.cyberagent.android:gpuimage) under the names the collage editor calls: renders
 * the input bitmap through the filter off screen.
 */
public class FilterProcessor extends GPUImage {

    public FilterProcessor(Context context) {
        super(context);
    }

    public void setInput(Bitmap bitmap) {
        setImage(bitmap);
    }

    public Bitmap getOutput() {
        return getBitmapWithFilterApplied();
    }

    /**
     * Takes the bitmap to filter as an argument, instead of the one stored by setInput.
     */
    public Bitmap process(Bitmap bitmap) {
        return getBitmapWithFilterApplied(bitmap);
    }

    public void release() {
        deleteImage();
    }

    public interface SaveCallback {
        void onSaved(Uri uri);
    }
}
