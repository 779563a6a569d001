/*
 * Carries the tapped grid position and the x and y, passed unchanged to FlyAnimInfo.
 */
package com.bramerel.in.photo.collage;

/**
 * Posted when a photo of the all-photos grid is tapped.
 */
public class PicSelectEvent extends FlyAnimInfo {

    public PicSelectEvent(int position, int x, int y) {
        super(position, x, y);
    }
}
