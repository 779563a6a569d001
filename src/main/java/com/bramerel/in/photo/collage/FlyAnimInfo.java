/*
 * Carries where a tapped photo's fly animation begins: its list position and the screen x and y of
 * its cell.
 */
package com.bramerel.in.photo.collage;

/**
 * Where a tapped photo starts its flight to the strip: its position in the list and the screen
 * coordinates of its cell.
 */
public class FlyAnimInfo {

    public int position;
    public int x;
    public int y;

    public FlyAnimInfo(int position, int x, int y) {
        this.position = position;
        this.x = x;
        this.y = y;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored as whole pixels and returned as float for animation values.
     */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
