/*
 * Draws a three-bar icon that morphs with one offset set by setAnimationOffset. draw derives every
 * line from that offset, the bounds' centre and density-scaled sizes. The drawing is rotated
 * offset*180 degrees, so a full run from 0 to 2 turns it once around. setAlpha and setColorFilter
 * both act on the one shared paint.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The main screen's drawer icon: three bars that turn into a back arrow while the drawer opens.
 * The offset runs from 0 (bars) to 1 (arrow) to 2 (bars again), and the icon turns half a circle
 * per unit, so it keeps turning the same way when the drawer closes.
 */
public class BurgerDrawable extends Drawable {

    public enum Stroke {
        THIN(2);

        final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    public static final int SIZE_DP = 40;
    public static final int BAR_DP = 20;
    public static final int GAP_DP = 6;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;
    public float offset;

    public BurgerDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.widthDp * density);
    }

    /**
     * BURGER_ARROW is the only animation; offsets outside 0..2 are held at the nearest end.
     */
    public void setAnimationOffset(AnimationState state, float offset) {
        // e.g. 2.5 becomes 2 and -0.3 becomes 0; invalidateSelf asks the host to redraw.
        this.offset = Math.max(0, Math.min(2, offset));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = BAR_DP * density / 2;
        float gap = GAP_DP * density;
        // 0 for the bars, 1 for the arrow
        float arrow = offset <= 1 ? offset : 2 - offset;

        // save and restore keep the rotation from reaching whatever draws on the canvas next.
        canvas.save();
        canvas.rotate(offset * 180, cx, cy);
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        // The outer bars swing in to become the arrow head, meeting at the right end of the middle
        // bar; the half turn then points it left.
        for (int side = -1; side <= 1; side += 2) {
            // side is -1 for the top bar and +1 for the bottom. At density 1, half is 10 and gap
            // 6, so arrow 0.5 gives a left end at (cx-5, cy±8) and a right end at (cx+10, cy±3).
            canvas.drawLine(cx - half + arrow * half, cy + side * (gap + arrow * (half - gap)),
                    cx + half, cy + side * gap * (1 - arrow), paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // 40 dp square, e.g. 120 px at density 3.
        return Math.round(SIZE_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DP * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, since the strokes leave the rest of the bounds clear.
        return PixelFormat.TRANSLUCENT;
    }
}
