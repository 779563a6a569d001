/*
 * A ProgressBar that always draws an indeterminate LoadingSprite and starts or stops its animation
 * with the view's state. Every constructor chains to the four-argument one, which reads the style
 * and color attributes and then installs a DefaultSprite. Color is kept on the view and copied
 * into any sprite whose own color is 0. Animation starts when a sprite is set while visible or
 * when window focus returns while visible. It stops on screen off and when the sprite is
 * unscheduled.
 */
package com.bramerel.in.photo.filtergpu.utils.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bramerel.in.photo.collage.DefaultSprite;
import com.bramerel.in.photo.collage.LoadingSprite;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.SpinStyle;

/**
 * 加载View
 *
 */
public class LoadingProgressBar extends ProgressBar {

    /**
     * Current drawable, assigned only through setIndeterminateDrawable(LoadingSprite) and null
     * until that first runs.
     */
    public LoadingSprite sprite;
    public SpinStyle style;
    /**
     * Fallback color given to sprites that report color 0; it is -1 unless the attribute or
     * setColor sets it.
     */
    public int color;

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SpinKitViewStyle);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.SpinKitView);
    }

    /**
     * The four-argument ProgressBar constructor exists only from API 21, so this path needs that
     * level.
     */
    @TargetApi(21)
    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SpinKitView,
                defStyleAttr, defStyleRes
        );
        // SpinKit_Style holds the style as a SpinStyle ordinal; a value outside that enum throws.
        // SpinKit_Color holds the color, with -1 as the default.
        style = SpinStyle.values()[a.getInt(R.styleable.SpinKitView_SpinKit_Style, 0)];
        color = a.getColor(R.styleable.SpinKitView_SpinKit_Color, -1);
        a.recycle();

        // Runs after color is read so the new sprite can pick it up in setIndeterminateDrawable.
        initSprite();

        setIndeterminate(true);
    }

    private void initSprite() {
        // A DefaultSprite is installed whatever value style holds; style is not consulted here.
        setIndeterminateDrawable(new DefaultSprite());
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        // Turning the screen off stops the sprite; onWindowFocusChanged restarts it only if the
        // view is visible.
        if (screenState == SCREEN_STATE_OFF) {
            if (sprite != null) sprite.stop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            if (sprite != null && getVisibility() == VISIBLE) {
                sprite.start();
            }
        }
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
        // The sprite may still be null, so only the stored color changes and the next installed
        // sprite receives it.
        if (sprite != null) sprite.setColor(color);
        invalidate();
    }

    /**
     * 获取加载Drawable
     *
     * @return
     */
    @Override
    public LoadingSprite getIndeterminateDrawable() {
        // Narrows the return type to LoadingSprite and returns the field, not the superclass's
        // drawable.
        return sprite;
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        // Any other drawable type, including null, is rejected here before reaching the typed
        // overload.
        if (!(d instanceof LoadingSprite))
            throw new IllegalArgumentException("this d must be instanceof LoadingSprite");
        setIndeterminateDrawable((LoadingSprite) d);
    }

    public void setIndeterminateDrawable(LoadingSprite d) {
        super.setIndeterminateDrawable(d);
        sprite = d;
        // A sprite color of 0 is treated as unset and replaced by the view's color.
        if (sprite.getColor() == 0) {
            sprite.setColor(color);
        }
        // Re-runs size handling with the current dimensions so the new drawable is fitted without
        // waiting for a real resize.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        if (getVisibility() == VISIBLE) {
            sprite.start();
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who) {
        super.unscheduleDrawable(who);

        // Stops the animation when the view unschedules a LoadingSprite, so it does not keep
        // running after being detached.
        if (who instanceof LoadingSprite) {
            ((LoadingSprite) who).stop();
        }
    }
}
