/*
 * Abstract drawable that keeps a base ARGB color, scales its alpha by the drawable's own alpha
 * into color, and on each draw hands a shared anti-aliased Paint set to that color to the
 * subclass's drawShape. setAlpha and setBaseColor both recompute color, so they can be called in
 * either order.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

public abstract class ColoredDrawable extends LoadingSprite {

    public int baseColor;
    public Paint paint;
    public int color;

    public ColoredDrawable() {
        setBaseColor(-1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public final void draw(Canvas canvas) {
        paint.setColor(color);
        drawShape(canvas, paint);
    }

    public abstract void drawShape(Canvas canvas, Paint paint);

    @Override
    public int getBaseColor() {
        return baseColor;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        applyAlphaToColor();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        applyAlphaToColor();
    }

    private void applyAlphaToColor() {
        int alpha = getAlpha();
        // Example: alpha 128 becomes 129, and with base alpha 255 gives 129*255>>8 = 128; alpha
        // 255 becomes 256 and keeps the base alpha, while the RGB bits stay unchanged.
        alpha += alpha >> 7; // make it 0..256
        int useAlpha = alpha * (baseColor >>> 24) >> 8;
        int useColor = (baseColor << 8 >>> 8) | (useAlpha << 24);
        this.color = useColor;
    }
}
