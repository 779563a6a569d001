/*
 * Draws a filled circle whose radius is half the shorter side times ColoredDrawable's progress.
 * Progress 0 shows nothing and 1 touches the shorter edges; e.g. 40x30 bounds at progress 0.5 give
 * radius 7.5.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A dot that grows from the centre to fill the bounds, then starts again.
 */
public class DefaultSprite extends ColoredDrawable {

    /**
     * Starts with no color, so the progress bar that shows it gives it the bar's color.
     */
    public DefaultSprite() {
        setBaseColor(0);
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * progress;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    /**
     * Sets the base color; the drawable alpha still scales it.
     */
    @Override
    public void setColor(int color) {
        setBaseColor(color);
        // invalidateSelf makes the new color appear on the next draw.
        invalidateSelf();
    }
}
