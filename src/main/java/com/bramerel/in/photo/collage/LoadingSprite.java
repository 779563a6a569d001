/*
 * Base class for loading drawables. Subclasses supply the colours and draw using progress and
 * drawableAlpha. This class owns the one ValueAnimator that drives progress and redraws through
 * invalidateSelf.
 */
package com.bramerel.in.photo.collage;

import android.animation.ValueAnimator;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An animated loading drawable: while started, progress runs from 0 to 1 once a second, again and
 * again, and each step redraws it.
 */
public abstract class LoadingSprite extends Drawable implements Animatable {

    /**
     * Only stored here; a subclass must apply it when drawing for alpha to take effect.
     */
    public int drawableAlpha = 255;
    /**
     * Current animation value in 0..1, written only by the update listener.
     */
    public float progress;
    public ValueAnimator animator;

    public abstract int getBaseColor();

    public abstract void setBaseColor(int baseColor);

    public abstract int getColor();

    public abstract void setColor(int color);

    @Override
    public void setAlpha(int alpha) {
        this.drawableAlpha = alpha;
    }

    @Override
    public int getAlpha() {
        return drawableAlpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The animator is created once and reused across stop and start.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The cast holds because the animator was made with ofFloat.
                    progress = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
        }
        // The guard stops a second start from restarting the cycle at 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // end rather than cancel, so the animator stops at its end value.
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}
