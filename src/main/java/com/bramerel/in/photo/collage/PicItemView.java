/*
 * A FrameLayout with a single centre-cropped ImageView filling it, measured square so grid cells
 * are as tall as they are wide.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A square photo cell of the picker grids, as wide as its column.
 */
public class PicItemView extends FrameLayout {

    public ImageView mImageView;

    public PicItemView(Context context) {
        super(context);
        int padding = DensityUtil.dp2px(context, 1f);
        // Equal padding on every side leaves a thin gap between neighbouring cells.
        setPadding(padding, padding, padding, padding);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions use the width's size as EXACTLY, so the height spec from the parent is
        // ignored; a 120 px wide column gives a 120 by 120 cell.
        int square = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
