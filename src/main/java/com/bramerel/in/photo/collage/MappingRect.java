/*
 * Describes one drag band on a grid edge line and the images whose cells border it. rect is the
 * band's current place and originRect the place it was first given. matches tests a new band
 * against originRect, so bands found on the same line can be joined into one mapping. side picks
 * the drag axis, and imageIds lists the affected images, without duplicates.
 */
package com.bramerel.in.photo.collage;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A drag band on one edge line of the grid and the images whose cells border it. The first image
 * is the one the handle sits on.
 */
public class MappingRect {
    public static final int AXIS_HORIZONTAL = 0;
    public static final int AXIS_VERTICAL = 1;

    /**
     * No duplicates. Index 0 is the handle's image, read by getImageIndex.
     */
    public ArrayList<Integer> imageIds = new ArrayList<>();
    public RectF rect;
    /**
     * Set only by the first setRect or by setOriginRect. matches compares against this field, not
     * rect.
     */
    public RectF originRect;
    public int side;
    public int parentId = -1;
    public boolean merged;

    /**
     * Length of a band along its edge.
     */
    public static float lengthOf(RectF band) {
        // For example, a 4 by 120 band has length 120.
        return Math.max(band.width(), band.height());
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF band) {
        // Copied, so later changes to the caller's RectF do not move the band.
        rect = new RectF(band);
        if (originRect == null) {
            originRect = new RectF(band);
        }
    }

    public RectF getOriginRect() {
        return originRect;
    }

    public void setOriginRect(RectF band) {
        originRect = new RectF(band);
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * Sides 0 and 2 (left, right) are dragged along x, sides 1 and 3 along y.
     */
    public int getAxis() {
        // Any side other than 0 or 2 counts as vertical.
        return side == 0 || side == 2 ? AXIS_HORIZONTAL : AXIS_VERTICAL;
    }

    public int getImageIndex() {
        // Throws when no image id has been added.
        return imageIds.get(0);
    }

    public void addImageId(int id) {
        if (!imageIds.contains(id)) {
            imageIds.add(id);
        }
    }

    public void addImageId(int id, int position) {
        // Removes by value, not by index, because of Integer.valueOf. For example, [3, 5, 7] with
        // id 7 at position 0 gives [7, 3, 5]. position must be no larger than the list size after
        // the removal.
        imageIds.remove(Integer.valueOf(id));
        imageIds.add(position, id);
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    /**
     * True when band lies on the same edge line as the stored band (same direction, centre lines
     * within 1 pixel) and the two overlap or touch along it.
     */
    public boolean matches(RectF band) {
        // A square band counts as horizontal.
        boolean vertical = band.height() > band.width();
        // originRect must be set first. Bands of different directions never match.
        if (vertical != originRect.height() > originRect.width()) {
            return false;
        }
        if (vertical) {
            // Example: origin (99, 0, 101, 200) has centre x 100. Band (99.5, 200.5, 101.5, 300)
            // has centre x 100.5 and top 200.5, which is not past 201, so it matches. The 1 px
            // slack also accepts a small gap.
            return Math.abs(band.centerX() - originRect.centerX()) <= 1.0f
                    && band.top <= originRect.bottom + 1.0f && originRect.top <= band.bottom + 1.0f;
        }
        return Math.abs(band.centerY() - originRect.centerY()) <= 1.0f
                && band.left <= originRect.right + 1.0f && originRect.left <= band.right + 1.0f;
    }
}
