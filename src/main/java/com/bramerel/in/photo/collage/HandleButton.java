/*
 * An ImageButton that holds a grid drag handle's state: the MappingRect id it moves, the side it
 * belongs to, the GridCollageImageView that owns it, its current centre and the image size. It has
 * no behaviour of its own; the owning view reads and updates these values.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.PointF;
import android.widget.ImageButton;

import com.bramerel.in.photo.collage.ui.GridCollageImageView;

/**
 * Handle on a shared cell edge; dragging it resizes the cells of its mapping rect.
 */
public class HandleButton extends ImageButton {
    /**
     * Stays -1 until the owner binds the handle to a mapping rect.
     */
    public int mappingRectId = -1;
    public int side;
    public GridCollageImageView fatherImageView;
    /**
     * One PointF updated in place. getCurrentCenter returns this same object, so a holder sees
     * later moves, and changes made through it move the stored centre.
     */
    public PointF currentCenter = new PointF();
    /**
     * Written by setImgWidth and setImgHeight; no getter reads them.
     */
    public int imgWidth;
    public int imgHeight;

    public HandleButton(Context context) {
        super(context);
    }

    public int getMappingRectId() {
        return mappingRectId;
    }

    public void setMappingRectId(int mappingRectId) {
        this.mappingRectId = mappingRectId;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public GridCollageImageView getFatherImageView() {
        return fatherImageView;
    }

    public void setFatherImageView(GridCollageImageView fatherImageView) {
        this.fatherImageView = fatherImageView;
    }

    public PointF getCurrentCenter() {
        return currentCenter;
    }

    public void setCurrentCenter(float x, float y) {
        currentCenter.set(x, y);
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
