/*
 * Builds a fixed slot in code: a centre-cropped square ImageView and a smaller check mark pinned
 * to its top end corner, after left padding.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A slot of the picked-photos strip: a 20dp gap, then a 70dp photo with a mark in its corner.
 */
public class SelectItemView extends FrameLayout {

    public ImageView mImageView;
    public ImageView checkImg;

    public SelectItemView(Context context) {
        super(context);
        int size = DensityUtil.dp2px(context, 70f);
        setPadding(DensityUtil.dp2px(context, 20f), 0, 0, 0);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The children have fixed sizes, so the slot does not stretch the photo to the height of
        // the strip.
        addView(mImageView, new LayoutParams(size, size));
        checkImg = new ImageView(context);
        checkImg.setImageResource(R.drawable.pic_select_check);
        int mark = DensityUtil.dp2px(context, 18f);
        // Both children share the FrameLayout, and the mark is added second, so it is drawn over
        // the photo.
        addView(checkImg, new LayoutParams(mark, mark, Gravity.TOP | Gravity.END));
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public ImageView getCheckImg() {
        return checkImg;
    }
}
