/*
 * Draws a half-transparent thumbnail bitmap scaled into thumbnailRect, with a stroked outline of
 * frameRect on top. Callers supply the bitmap and rects through the setters, which ignore null and
 * do not invalidate, so a redraw must be requested separately. Only the two-argument constructor
 * stores context and builds the paint. With the one-argument constructor, paint stays null and
 * onDraw draws nothing.
 */
package com.bramerel.in.photo.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bramerel.in.photo.collage.R;

public class DragView extends View {
  public Bitmap thumbnail = null;
  public Context context = null;
  public Rect frameRect = null;
  public Paint paint = null;
  public Rect thumbnailRect = null;

  public DragView(Context context) {
    super(context);
  }

  public DragView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPaint();
  }
    private void drawFrame(final Canvas canvas) {
            if (this.frameRect != null && this.paint != null) {
                // The colour is set on every draw, replacing the resource colour from initPaint.
                // Alpha is reset to 255 because drawThumbnail lowered it to 127 on the same shared
                // paint.
                this.paint.setColor(Color.parseColor("#00fff0"));
                this.paint.setAlpha(255);
                canvas.drawRect(this.frameRect, this.paint);
            }
    }

    private void drawThumbnail(final Canvas canvas) {
        if (this.thumbnailRect == null
            || this.paint == null
            || this.thumbnail == null
            || this.thumbnail.isRecycled()) {
          return;
        }
        this.paint.setAlpha(127);
        // A null source rect draws the whole bitmap scaled into thumbnailRect.
        canvas.drawBitmap(this.thumbnail, null, this.thumbnailRect, this.paint);
    }

    @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The thumbnail is drawn first so the frame outline sits on top of it.
    drawThumbnail(canvas);
    drawFrame(canvas);
  }

  /**
   * A null argument keeps the current bitmap. The way to clear it is recycleThumbnail, which also
   * recycles the bitmap.
   */
  public void setThumbnail(Bitmap thumbnail) {
    if (thumbnail == null) {
      return;
    } else {
      this.thumbnail = thumbnail;
    }
  }

  public void setFrameRect(Rect frameRect) {
    if (frameRect == null) {
      return;
    }
    // Copies into a Rect the view owns, so later changes to the caller's Rect do not move the
    // frame.
    if (this.frameRect == null) {
      this.frameRect = new Rect();
    }
    this.frameRect.set(frameRect);
  }

  public void setThumbnailRect(Rect thumbnailRect) {
    if (thumbnailRect == null) {
      return;
    }
    if (this.thumbnailRect == null) {
      this.thumbnailRect = new Rect();
    }
    this.thumbnailRect.set(thumbnailRect);
  }

  private void initPaint() {
      if (this.paint == null) {
          this.paint = new Paint();
      }
      // The stroke width comes from a dimension resource in pixels, so it scales with screen
      // density.
      final int strokeWidth = this.context.getResources().getDimensionPixelSize(
              R.dimen.dragview_stroke_w);
      this.paint.setStrokeWidth(strokeWidth);
      this.paint.setColor(this.context.getResources().getColor(
              R.color.grid_collage_background));
      this.paint.setAntiAlias(true);
      this.paint.setStrokeCap(Paint.Cap.ROUND);
      this.paint.setStrokeJoin(Paint.Join.ROUND);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setAlpha(127);
  }

  /**
   * After recycling, the reference is dropped and drawThumbnail skips drawing. A bitmap recycled
   * elsewhere is skipped by the isRecycled check there as well.
   */
  public void recycleThumbnail() {
    if (this.thumbnail != null && !this.thumbnail.isRecycled()) {
      this.thumbnail.recycle();
      this.thumbnail = null;
    }
  }
}
