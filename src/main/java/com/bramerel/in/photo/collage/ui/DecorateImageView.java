/*
 * An ImageView that records where its image came from and whether it is mirrored, so setFlipFlag
 * can reload the same source. Each path setter stores the path and a type code (1 for an asset, 2
 * or 3 for a file). It then decodes the image and sets a BitmapDrawable, mirrored when flipFlag is
 * on. Bitmaps passed to setImageBitmap and setSticker are wrapped in TaggedBitmapDrawable instead.
 * The other fields are plain values kept for callers: the free ratios, the lock, the layout size
 * and the resource id.
 */
package com.bramerel.in.photo.collage.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class DecorateImageView extends ImageView {

    public String imagePath;
    /**
     * -1 means none of the three path setters has run, so setFlipFlag stores the flag and reloads
     * nothing.
     */
    public int imagePathType = -1;
    public boolean flipFlag = false;
    public float freeRatioX = 1.0f;
    public float freeRatioY = 1.0f;
    public boolean locked = false;
    public int layoutHeight = 0;
    public int layoutWidth = 0;
    public int imageResource;

    public DecorateImageView(final Context context) {
        super(context);
    }

    public DecorateImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DecorateImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a new horizontally mirrored bitmap and leaves src as it is. A null src, from a
     * missing or undecodable file, gives null, which shows as an empty image.
     */
    public Bitmap flipBitmap(final Bitmap src) {
        if (src == null) {
            return null;
        }
        final Matrix m = new Matrix();

        // Mirrors across the vertical axis. createBitmap applies this over the full source with
        // filtering, so width and height stay the same.
        m.preScale(-1, 1);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                m, true);
    }
    /**
     * item and clear are not read; the view only schedules a redraw.
     */
    public void onStateChanged(final CollageItem item, final boolean clear) {
        invalidate();
    }
    public void setImageBitmap(final Bitmap bmp) {
        if (bmp != null) {
            super.setImageDrawable(new TaggedBitmapDrawable(getResources(), bmp));
        } else {
            super.setImageBitmap(null);
        }
    }

    /**
     * The flag is stored before reloading because the setters below read it to decide whether to
     * mirror. Only the asset setter can throw IOException. If it does, the trace is printed and
     * the previous drawable stays in place.
     */
    public void setFlipFlag(final boolean flipFlag) {
        this.flipFlag = flipFlag;
        try {
            if (this.imagePathType == 1) {
                setImageAssetPath(this.imagePath);
            }
            if (this.imagePathType == 2) {
                setImageDownloadPath(this.imagePath);
            }
            if (this.imagePathType == 3) {
                setImageStickerDIYPath(this.imagePath);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through applySticker, so the drawable is built with both trailing flags false.
     */
    public void setSticker(final Bitmap bmp, final TaggedBitmapDrawable sticker) {
        this.applySticker(bmp, sticker, false);
    }

    public void setSticker(final Bitmap bmp, final TaggedBitmapDrawable sticker,
                           final boolean overlayMode) {
        if (bmp != null) {
            super.setImageDrawable(new TaggedBitmapDrawable(getResources(), bmp,
                    sticker, overlayMode, true));
        } else {
            super.setImageDrawable(null);
        }
    }

    /**
     * Differs from the three-argument setSticker only in the flags: here the drawable always gets
     * false, false, while setSticker passes overlayMode and true.
     */
    public void applySticker(final Bitmap bmp, final TaggedBitmapDrawable sticker,
                                final boolean overlayMode) {
        if (bmp != null) {
            super.setImageDrawable(new TaggedBitmapDrawable(getResources(), bmp,
                    sticker, false, false));
        } else {
            super.setImageDrawable(null);
        }
    }

    public void setImageAssetPath(final String assetFilePath) throws IOException {
        this.imagePath = assetFilePath;
        this.imagePathType = 1;
        AssetManager mngr = getContext().getAssets();
        // open throws IOException for a missing asset, before anything is shown. If the stream
        // cannot be decoded, the null bitmap passes through flipBitmap, and the view gets an empty
        // BitmapDrawable.
        InputStream is = mngr.open(assetFilePath);
        if (this.flipFlag) {
            super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), flipBitmap(BitmapFactory.decodeStream(is))));
        }else {
            super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), BitmapFactory.decodeStream(is)));
        }
        if (is != null) {
            is.close();
        }
    }

    /**
     * Changes only the stored path; the type code and the shown image stay as they were.
     */
    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageDownloadPath(final String downloadFilePath) {
        this.imagePath = downloadFilePath;
        this.imagePathType = 2;
        if (this.flipFlag) {
            // decodeFile returns null for a missing or unreadable file, which gives an empty
            // drawable rather than an exception.
            super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), flipBitmap(BitmapFactory.decodeFile(downloadFilePath))));
        }else {
            super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), BitmapFactory.decodeFile(downloadFilePath)));
        }
    }

    /**
     * Decodes the same way as setImageDownloadPath. Only the type code 3 differs, and setFlipFlag
     * uses it to call this method again.
     */
    public void setImageStickerDIYPath(final String downloadFilePath) {
        this.imagePath = downloadFilePath;
        this.imagePathType = 3;
        if (this.flipFlag) {
            super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), flipBitmap(BitmapFactory.decodeFile(downloadFilePath))));
        }else {
            super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), BitmapFactory.decodeFile(downloadFilePath)));
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getImagePathType() {
        return imagePathType;
    }

    public boolean getFlipFlag() {
        return flipFlag;
    }

    public void setFreeRatioX(final float freeRatio) {
        this.freeRatioX = freeRatio;
    }
    public void setFreeRatioY(final float freeRatio) {
        this.freeRatioY = freeRatio;
    }

    public float getFreeRatioX() {
        return freeRatioX;
    }
    public float getFreeRatioY() {
        return freeRatioY;
    }

    public void setLocked(boolean flag){
        this.locked = flag;
    }

    public boolean isLocked(){
        return this.locked;
    }

    public void setLayoutHeight(int realHeight){
        this.layoutHeight = realHeight;
    }

    public void setLayoutWidth(int realWidth){
        this.layoutWidth = realWidth;
    }

    public int getLayoutHeight(){
        return this.layoutHeight;
    }

    public int getLayoutWidth(){
        return this.layoutWidth;
    }

    /**
     * Any non-null Uri throws UnsupportedOperationException; only null is passed on, which clears
     * the image.
     */
    public void setImageURI(Uri uri){
        if (uri != null) {
            throw new UnsupportedOperationException();
        } else {
            super.setImageURI(null);
        }
    }

    public void setImageDrawable(Drawable drawable){
        if (drawable != null) {
            super.setImageDrawable(drawable);
        } else {
            super.setImageDrawable(null);
        }
    }

    /**
     * The id is kept for getImageResource; the path setters do not reset it.
     */
    public void setImageResource(int resId){
        this.imageResource = resId;
        super.setImageResource(resId);
    }

    public int getImageResource(){
        return this.imageResource;
    }
}
