/*
 * A BitmapDrawable that also carries a tag, a source bitmap, x/y offsets, an index and a list of
 * point arrays. The second constructor takes these over from a previous drawable when its image is
 * replaced. If the old drawable was marked scaled, offsets and points are rescaled by the ratio of
 * the new height to the old height. recycleBitmaps frees both the displayed bitmap and the source
 * bitmap.
 */
package com.bramerel.in.photo.collage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

public class TaggedBitmapDrawable extends BitmapDrawable {
    public Object tag;
    public Bitmap sourceBitmap;

    public float offsetX;
    public float offsetY;
    public ArrayList<float[]> pathPoints;
    public int index = 0;

    public boolean scaled = false;

    public TaggedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        sourceBitmap = bitmap;
    }

    public TaggedBitmapDrawable(Resources resources, Bitmap newImage, TaggedBitmapDrawable oldDrawable, boolean flipped, boolean useCompatibleBitmapScaling) {
        super(resources, newImage);

        // The source bitmap is the new image when compatible scaling is requested or there is no
        // old drawable; otherwise the old drawable's source is kept.
        if (useCompatibleBitmapScaling || oldDrawable == null)
            sourceBitmap = newImage;
        else
            sourceBitmap = oldDrawable.getSourceBitmap();

        if (oldDrawable != null && oldDrawable.getTag() != null)
            tag = oldDrawable.getTag();
        if (newImage != null && oldDrawable != null && oldDrawable.scaled) {
            Bitmap oldBitmap = oldDrawable.getBitmap();
            if (oldBitmap != null) {
                // Float division gives the height ratio. For example, an old height of 1000 and a
                // new height of 500 give 0.5, so an offsetX of 40 becomes 20.
                float proportion = (float) newImage.getHeight() / oldBitmap.getHeight();
                offsetX = oldDrawable.offsetX * proportion;
                offsetY = oldDrawable.offsetY * proportion;
                index = oldDrawable.index;
                // The list is shared, not copied, so the in-place scaling below also changes the
                // old drawable's points.
                pathPoints = oldDrawable.pathPoints;
                if (pathPoints != null) {
                    for (float points[] : pathPoints) {
                        for (int i = 0; i < points.length; i++) {
                            points[i] *= proportion;
                        }
                    }
                }
                scaled = true;
            }
        }
    }

    public Object getTag() {
        return tag;
    }

    public Bitmap getSourceBitmap() {
        return  sourceBitmap;
    }

    public void recycleBitmaps() {
        Bitmap mBitmap = this.getBitmap();
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        // The isRecycled checks prevent recycling the same bitmap twice when the source and the
        // displayed bitmap are one object, as the first constructor sets them.
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap.recycle();
    }

    public void setTag(Object mTag) {
        tag = mTag;
    }

}
