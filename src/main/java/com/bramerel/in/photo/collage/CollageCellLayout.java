/*
 * A FrameLayout collage cell that keeps four rectangles, reached by index or by side, and a
 * Handler passed in at construction. The setters copy coordinates into rectangles the cell owns,
 * so the getters always return the same instances. bindImageView finds the cell's image view and
 * prepares it for display.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramerel.in.photo.collage.ui.GridCollageImageView;

public class CollageCellLayout extends FrameLayout {
    public RectF leftRect;
    public RectF rightRect;
    public RectF topRect;
    public RectF bottomRect;

    public final Handler handler;

    public CollageCellLayout(Context context, Handler handler) {
        super(context);
        leftRect = new RectF();
        rightRect = new RectF();
        topRect = new RectF();
        bottomRect = new RectF();
        this.handler = handler;
    }

    /**
     * Index 0 maps to left, 1 to top and 2 to right; every other value, including negatives and
     * anything above 3, falls through to bottom.
     */
    public RectF getRectAt(int index) {
        if (index == 0)
            return getLeftRect();
        else if (index == 1)
            return getTopRect();
        else if (index == 2)
            return getRightRect();
        else
            return getBottomRect();
    }

    public RectF getBottomRect() {
        return bottomRect;
    }

    public RectF getLeftRect() {
        return leftRect;
    }

    public RectF getRightRect() {
        return rightRect;
    }

    public RectF getTopRect() {
        return topRect;
    }

    /**
     * Each setter copies the values into the existing RectF instead of replacing it. References
     * already handed out by a getter therefore see the new values, and later changes to the
     * argument do not affect the cell.
     */
    public void setBottomRect(RectF bottomRect) {
        this.bottomRect.set(bottomRect);
    }

    public void setLeftRect(RectF leftRect) {
        this.leftRect.set(leftRect);
    }

    public void setRightRect(RectF rightRect) {
        this.rightRect.set(rightRect);
    }

    public void setTopRect(RectF topRect) {
        this.topRect.set(topRect);
    }

    public void bindImageView() {
        GridCollageImageView gciv = this.findViewById(R.id.image);
        // If no child has the image id, the first child is used, but only when it is a
        // GridCollageImageView.
        if (gciv == null && this.getChildCount() > 0 && (this.getChildAt(0) instanceof GridCollageImageView)) {
            gciv = (GridCollageImageView) this.getChildAt(0);
        }
        if (gciv != null) {
            gciv.setPendingFit(true);
            // With MATRIX scale type, the image's placement comes from the view's image matrix,
            // not from a fixed fit mode.
            gciv.setScaleType(ImageView.ScaleType.MATRIX);
            gciv.setVisibility(VISIBLE);
        }
    }
}
