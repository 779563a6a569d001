/*
 * Shows one bitmap in a collage cell through an image matrix, lets the user drag it with one
 * finger, rotate it with two and pinch-zoom it, and masks the drawing to an optional path with
 * rounded corners. onSizeChanged picks a cover scale and centering offsets, then calls
 * constrainMatrix, which rebuilds imageMatrix from the current zoom, the size change and any
 * pending restore before installing it. Touch handling edits imageMatrix directly, while
 * ScaleListener keeps zoomLevel and the pan limits maxPanX/maxPanY that constrainMatrix reads
 * later. State is written by saveState/saveStateTo under keys suffixed with a slot number. It is
 * read back by restoreStateFull, restoreFromPrefs or beginRestore, which fill restoreMatrix and
 * savedScale so that constrainMatrix copies restoreMatrix into imageMatrix whenever savedScale is
 * non-zero.
 */
package com.bramerel.in.photo.collage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.StateWriter;
import com.bramerel.in.photo.collage.RecordingMatrix;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.TouchGestureListener;
import com.bramerel.in.photo.collage.app.ParentCollageActivity;

public class GridCollageImageView extends ImageView {
	
	/**
	 * Static, so it is shared by every cell; while true, move events neither pan nor rotate and
	 * onScale ignores the pinch.
	 */
	public static boolean sScaleLocked;
	/**
	 * Static switch that only gates building the size trace string in onSizeChanged.
	 */
	public static boolean sDebugEnabled;
    /**
     * Pan limits copied from maxPanX/maxPanY at the end of each pinch; constrainMatrix then shifts
     * them by the size change on each resize.
     */
    public float panX;
    public float panY;
    public float scaleViewWidth;
    public float scaleViewHeight;
    /**
     * Edge flags set and cleared by constrainMatrix so that a later resize knows which correction
     * the previous one applied.
     */
    public boolean pastLeftEdge;
    public boolean pastRightEdge;
    public boolean pastTopEdge;
    public boolean pastBottomEdge;
    /**
     * How far the X translation may go below zero before the image's right edge passes the view's
     * right edge; recomputed by onSizeChanged, onScale, resetToFit and constrainMatrix.
     */
    public float maxPanX;
    public float maxPanY;
    /**
     * Half the gap between view size and scaled bitmap size, negative when the image overflows; a
     * 400 px view with a 600 px scaled image gives offsetX = (400 - 600) / 2 = -100.
     */
    public float offsetX;
    public float offsetY;
    public int scaledWidth;
    public int scaledHeight;
    /**
     * One-shot flags, set together by setPendingFit and each cleared by constrainMatrix the first
     * time it acts on it.
     */
    public boolean pendingCenter;
    public boolean pendingFit;
    /**
     * Nine-value scratch array shared by the touch, pinch and constrain code; it is allocated in
     * init, so no event may arrive before init runs.
     */
    public float[] matrixValues;
    public ScaleGestureDetector scaleDetector;
    public TouchGestureListener touchListener;
    public GestureDetector gestureDetector;
    public int filterIndex;
    public ParentCollageActivity activity;
    public int currentWidth;
    public int currentHeight;
    
    /**
     * Whole-view bounds, used as the offscreen layer bounds and as the default mask in
     * drawClipped.
     */
    public RectF viewRect = new RectF();
    /**
     * Radius passed to CornerPathEffect when the mask outline is drawn; 0 leaves the corners
     * square.
     */
    public int cornerRadius = 0;
    /**
     * Optional mask shape in view coordinates; null means the whole view is both drawn and
     * touchable.
     */
    public Path clipPath = null;
    public RectF clipBounds = new RectF();
    /**
     * Bounding-rectangle region used to turn clipPath into clipRegionTouch for hit testing.
     */
    public Region clipRegion = new Region();
    public Region clipRegionTouch = new Region();
    
    public static boolean isUserScaled(GridCollageImageView view) {
		return view.userScaled;
	}
    
	public int viewWidth;
    public int viewHeight;
    public Paint paint;
    /**
     * Follows only the pinch in progress: onScale post-scales it and onScaleEnd resets it.
     */
    public Matrix drawMatrix = new Matrix();
	public float displayScale = 1;
	/**
	 * Matrix rebuilt from saved state, starting from fitScale; constrainMatrix copies it over
	 * imageMatrix whenever savedScale is non-zero.
	 */
	public RecordingMatrix restoreMatrix = new RecordingMatrix();
	/**
	 * 0 means no restored zoom; any other value makes constrainMatrix adopt it as zoomLevel and
	 * take restoreMatrix as the final matrix.
	 */
	public float savedScale = 0;
	public RectF tmpRect = new RectF();
	
	public static int getViewWidth(GridCollageImageView view) {
		return view.viewWidth;
	}

	public static int getViewHeight(GridCollageImageView view) {
		return view.viewHeight;
	}

	public static float getZoomLevel(GridCollageImageView view) {
		return view.zoomLevel;
	}

	public static float setZoomLevel(GridCollageImageView view, float level) {
		view.zoomLevel = level;
		return level;
	}

	public static float getFitScale(GridCollageImageView view) {
		return view.fitScale;
	}

	/**
	 * Static entry point to the private constrainMatrix, with the same argument order.
	 */
	public static void applyBounds(GridCollageImageView view, float minScale, int beforeWidth, int beforeHeight, int afterWidth, int afterHeight) {
		view.constrainMatrix(minScale, beforeWidth, beforeHeight, afterWidth, afterHeight);
	}

	/**
	 * Stored and persisted under the FLIP_KEY entries.
	 */
	public boolean flipFlag = false;
	/**
	 * While true, onTouchEvent feeds only the gesture detector and reports whether the touch lies
	 * inside the mask, so the image cannot be moved.
	 */
	public boolean lockTag = false;
	
	public void setFlipFlag(boolean flip){
		flipFlag = flip;
	}
	public boolean getFlipFlag(){
		return flipFlag;
	}

	/**
	 * True only when onSizeChanged ran with the bitmap size already known, that is on a real
	 * resize; pendingCenter is applied only then.
	 */
	public boolean sizeChanged = false;
    /**
     * Set by a rotation or by restoring a zoom other than 1; while true, onScale and the restore
     * branch of constrainMatrix skip their edge snapping.
     */
    public boolean userScaled = false;
    public boolean scaledSinceDown = false;
    /**
     * Last single-finger position; each move translates by the difference from it and then
     * replaces it.
     */
    public PointF lastTouchPoint = new PointF();
    /**
     * The matrix installed on the view, edited by touch, onScale, constrainMatrix and resetToFit.
     */
    public RecordingMatrix imageMatrix = new RecordingMatrix();
    public float maxZoom = 2.0f;
    /**
     * Zoom floor: constrainMatrix snaps back to it, and a view tagged 3 uses it as its base scale.
     */
    public float minZoom = 1.0f;
    
    public void setCurrentW(int width){
    	currentWidth = width;
    }
    
    public void setCurrentH(int height){
    	currentHeight = height;
    }
    
    public static RecordingMatrix getImageMatrix(GridCollageImageView view) {
		return view.imageMatrix;
	}

	/**
	 * Snapshot taken by beginRestore and cleared by the first constrainMatrix that consumes it.
	 */
	public Bundle savedState = new Bundle();
    public boolean restoring;
    /**
     * Running product of pinch factors relative to the fitted size, so 1 means fitted.
     */
    public float zoomLevel = 1.0f;
    /**
     * Base scale from the last onSizeChanged; the restore paths start restoreMatrix from it.
     */
    public float fitScale = 1.0f;
    public PointF downPoint = new PointF();
    /**
     * 0 = idle, 1 = one-finger drag, 2 = two fingers (rotate or pinch).
     */
    public int touchMode = 0;
    public PointF midPoint = new PointF();
    /**
     * Degrees of the line between the first two pointers at the last update.
     */
    public float lastAngle = 0f;
    /**
     * Size ratios handed to beginRestore, applied to the saved translation when savedState is
     * rebuilt.
     */
    public float restoreScaleX;
    public float restoreScaleY;
    /**
     * A 0 by 0 size means unknown, in which case onSizeChanged and resetToFit read the drawable's
     * intrinsic size.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    

    public static float setDisplayScale(GridCollageImageView view, float level) {
		view.displayScale = level;
		return level;
	}

	public static boolean setScaledSinceDown(GridCollageImageView view,	boolean scaled) {
		view.scaledSinceDown = scaled;
		return scaled;
	}

	public static int setBitmapWidth(GridCollageImageView view, int width) {
		view.bitmapWidth = width;
		return width;
	}

	public static int setBitmapHeight(GridCollageImageView view, int height) {
		view.bitmapHeight = height;
		return height;
	}

	public static int setTouchMode(GridCollageImageView view, int mode) {
		view.touchMode = mode;
		return mode;
	}

	public static float setPanX(GridCollageImageView view, float panX) {
		view.panX = panX;
		return panX;
	}

	public static float setPanY(GridCollageImageView view, float panY) {
		view.panY = panY;
		return panY;
	}

	public static float setScaleViewWidth(GridCollageImageView view, float width) {
		view.scaleViewWidth = width;
		return width;
	}

	public static float setScaleViewHeight(GridCollageImageView view, float height) {
		view.scaleViewHeight = height;
		return height;
	}

	public static Matrix getDrawMatrix(GridCollageImageView view) {
		return view.drawMatrix;
	}

	public static float getOffsetX(GridCollageImageView view) {
		return view.offsetX;
	}

	public static float getOffsetY(GridCollageImageView view) {
		return view.offsetY;
	}
	
	public static float getMaxPanX(GridCollageImageView view) {
		return view.maxPanX;
	}

	public static float setMaxPanX(GridCollageImageView view, float panX) {
		view.maxPanX = panX;
		return panX;
	}

	public static float getMaxPanY(GridCollageImageView view) {
		return view.maxPanY;
	}

	public static float setMaxPanY(GridCollageImageView view, float panY) {
		view.maxPanY = panY;
		return panY;
	}

    @Override
    public void onDraw(Canvas canvas) {
        // All drawing goes through the mask.
        drawClipped(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Both viewRect and viewWidth/viewHeight are updated before any scale is computed, since
        // the scale math reads them.
        viewRect.set(0, 0, w, h);
        viewWidth = w;
        viewHeight = h;
        // First layout: the size comes from the drawable, and sizeChanged stays false so
        // constrainMatrix will not apply pendingCenter.
        if ((bitmapWidth == 0) && (bitmapHeight == 0)) {
            TaggedBitmapDrawable currentDrawable = this.getDrawable();
            if (currentDrawable != null) {
                this.bitmapWidth = currentDrawable.getIntrinsicWidth();
                this.bitmapHeight = currentDrawable.getIntrinsicHeight();
            }
            if (sDebugEnabled) StringUtils.newBuilder("onSizeChanged @ bmp: ").append(this.bitmapWidth).append(", ").append(this.bitmapHeight).append("; drawable = ").append(currentDrawable).toString();
            sizeChanged = false;
        } else {
            sizeChanged = true;
        }
        float drawOffsetX;
        float drawOffsetY;
        float baseScale;
        // Cover scale, the larger of the two ratios; a 400x300 view and an 800x400 bitmap give
        // 300*800 = 240000 > 400*400 = 160000, so 300/400 = 0.75, scaling the bitmap to 600x300,
        // which fills the height and overflows the width.
        float defaultScale = viewHeight * this.bitmapWidth > viewWidth * this.bitmapHeight ?
                (float)viewHeight / (float)this.bitmapHeight : (float)viewWidth / (float)this.bitmapWidth;
		
		// A view tag, when present, must be an Integer or the cast throws; tag 3 draws at minZoom
		// instead of the cover scale.
		if (this.getTag() != null && 3 == ((Integer) getTag()).intValue()) {
			baseScale = minZoom;
		} else {
			baseScale = defaultScale;
		}
		
        this.scaledWidth = (int) ((float) this.bitmapWidth * baseScale);
        this.scaledHeight = (int) ((float) this.bitmapHeight * baseScale);
        // The offsets hold the full gap first so the pan limits use it, and are halved to
        // centering offsets afterwards.
        drawOffsetY = viewHeight - this.scaledHeight;
        
        offsetY = drawOffsetY;
        drawOffsetX = viewWidth - this.scaledWidth;
        
        this.offsetX = drawOffsetX;
        // At zoomLevel 1 with a full gap of -200 this gives maxPanX = 0 - (-200) = 200, so the X
        // translation may range from 0 down to -200.
        maxPanX = (zoomLevel - 1) * viewWidth - drawOffsetX * zoomLevel;
        maxPanY = (zoomLevel - 1) * viewHeight - drawOffsetY * zoomLevel;
        drawOffsetY /= 2;
        offsetY = drawOffsetY;
        drawOffsetX /= 2;
        offsetX = drawOffsetX;
        fitScale = baseScale;
        // The new size goes in as before and the old size as after, so inside constrainMatrix
        // difWidth is new minus old.
        constrainMatrix(baseScale, w, h, ow, oh);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event, even when the cell is locked.
		gestureDetector.onTouchEvent(event);

		if (lockTag) {
			// Returning false for a down outside the mask lets the touch go to the view
			// underneath.
			return isTouchInside(event);
		}

		// Pinch handling runs before the switch, so onScale has already adjusted imageMatrix when
		// a move is processed.
		scaleDetector.onTouchEvent(event);

		// Handle touch events here...
		imageMatrix.getValues(matrixValues);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Declining ACTION_DOWN means Android sends no further events of this gesture to
				// the view.
				if (!isTouchInside(event)) {
					return false;
				}
				lastTouchPoint.set(event.getX(), event.getY());
				downPoint.set(lastTouchPoint);
				touchMode = 1;
				break;
			// Lifting either finger ends the gesture, so nothing moves until a new down.
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMode = 2;
				// Sets the baseline so the first two-finger move measures its rotation from here.
				lastAngle = angleOf(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!sScaleLocked) {
					if (touchMode == 1) {
						// Drags in view pixels; a finger going from (100,100) to (110,95)
						// translates the image by (10,-5).
						PointF delta = new PointF(curr.x - lastTouchPoint.x, curr.y - lastTouchPoint.y);
						imageMatrix.postTranslate(delta.x, delta.y);
						lastTouchPoint.set(curr.x, curr.y);
					}else if(touchMode == 2){
						computeMidPoint(midPoint, event);
						float deltaAngle = angleOf(event) - lastAngle;
						// lastAngle is refreshed on every move, so each event must turn by more
						// than 2 degrees on its own; smaller steps are dropped rather than added
						// up.
						if (Math.abs(deltaAngle) > 2f) {
							imageMatrix.postRotate(deltaAngle, midPoint.x, midPoint.y);
							// A rotation turns off edge snapping in onScale and in restores.
							userScaled = true;
						}
						lastAngle = angleOf(event);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				break;
		}

		// The matrix is installed and the view redrawn after every event, even when nothing
		// changed; because init makes the view clickable, super normally consumes the event.
		setImageMatrix(imageMatrix);
		invalidate();
		return super.onTouchEvent(event);
	}

    /**
     * Redraws so the mask outline picks up the new radius.
     */
    public synchronized void setCornerRadius(int v) {
        cornerRadius = v;
        invalidate();
    }
    
    /**
     * Pinch handler that keeps zoomLevel and the pan limits consistent with imageMatrix.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (sScaleLocked) return true;
			scaledSinceDown = true;
			float scale = detector.getScaleFactor();
			
			// Compounds the per-frame factor: frames of 1.1 then 1.2 leave zoomLevel at 1.32.
			zoomLevel *= scale;
			displayScale = zoomLevel;
			
			// With a 400 px view, offsetX -100 and zoom 1.5: maxPanX = 0.5*400 - (-100)*1.5*2 =
			// 200 + 300 = 500.
			maxPanX = (zoomLevel - 1) * viewWidth - offsetX * zoomLevel * 2;
			maxPanY = (zoomLevel - 1) * viewHeight - offsetY * zoomLevel * 2;
			
			// Scaling about the focus point keeps the content under the fingers in place.
			imageMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
			drawMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
			displayScale = zoomLevel;
			imageMatrix.getValues(matrixValues);
			
			float fsx = matrixValues[Matrix.MTRANS_X];
			float fsy = matrixValues[Matrix.MTRANS_Y];
			
			// Only while shrinking and not user-scaled, the X translation is pulled back into
			// [-maxPanX, 0]; Y is corrected only inside the branch where X has gone past the left
			// limit.
			if (scale < 1.0 && !userScaled) {
				if (fsx < -maxPanX) {
					imageMatrix.postTranslate(-(maxPanX + fsx), 0);
					if (fsy < -maxPanY) {
						imageMatrix.postTranslate(0, -(maxPanY + fsy));
					}
				} else if (fsx > 0) {
					imageMatrix.postTranslate(-fsx, 0);
				}
			}
			
			panX = maxPanX;
			panY = maxPanY;
			// These record the view size for constrainMatrix, which compares the next beforeWidth
			// with scaleViewWidth.
			scaleViewWidth = viewWidth;
			scaleViewHeight = viewHeight;
			 
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Switches to two-finger mode so single-finger dragging stops during the pinch.
			touchMode = 2;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			// Clears the per-gesture scale once the pinch ends.
			drawMatrix.reset();
		}
	}

    // Keeps the image matrix within the view bounds after a resize, a restore or a zoom change.
    private void constrainMatrix(final float minScale, int beforeWidth, int beforeHeight, int afterWidth, int afterHeight) {
        // Restore branch: it runs once, because restoring is cleared here, and it starts from an
        // identity imageMatrix.
        if (this.restoring) {
			this.imageMatrix.reset();
			restoring = false;
			if (!this.savedState.isEmpty()) {
				this.restoreMatrix.reset();
				// Restore starts from the fit scale; restoreFromBundle then applies the saved slot
				// 0 values and the restoreScaleX/Y ratios.
				restoreMatrix.setScale(fitScale, fitScale);
				RecordingMatrix.restoreFromBundle(restoreMatrix, savedState, 0, false, restoreScaleX, restoreScaleY);
				savedState.clear();
				// Pulls the restored translation into [-maxPan, 0]; with maxPanX 200, dx = -250
				// becomes -250 + 200 = -50 and is shifted by +50 to -200, while dx = 30 is shifted
				// by -30 to 0.
				if (!userScaled) {
					this.restoreMatrix.getValues(this.matrixValues);
					float dx = this.matrixValues[Matrix.MTRANS_X];
					float dy = this.matrixValues[Matrix.MTRANS_Y];
					float xTranslation = 0;
					float yTranslation = 0;
					if (dx > 0) {
						xTranslation = -dx;
					} else if ((dx < -maxPanX)) {
						dx += maxPanX;
						xTranslation = -dx;
					}
					if (dy > 0) {
						yTranslation = -dy;
					} else if ((dy < -maxPanY)) {
						dy += maxPanY;
						yTranslation = -dy;
					}
					
					if ((xTranslation != 0) || (yTranslation != 0)) {
						this.restoreMatrix.postTranslate(xTranslation, yTranslation);
					}
				}
			}
		}

        // After a restore this reads the identity values, so both translations are 0 and the scale
        // is 1.
        this.imageMatrix.getValues(this.matrixValues);
        
        float currentXTranslation = this.matrixValues[Matrix.MTRANS_X];
        float currentYTranslation = this.matrixValues[Matrix.MTRANS_Y];
        float currentScale = this.matrixValues[Matrix.MSCALE_X];

        // Zoomed in: setScale replaces the whole matrix, so only the X scale survives and any
        // rotation or skew is dropped.
        if (this.zoomLevel > minZoom) {
        	imageMatrix.setScale(currentScale, currentScale);
        	
        	// Factor that brings the current scale back to minScale when snapping out; a current
        	// scale of 1.5 and a minScale of 0.75 give 0.5.
        	float scaleDiff = minScale / currentScale;
        	float difWidth = beforeWidth - afterWidth; 
        	float difHeight = beforeHeight - afterHeight;
        	
        	// Widening by 20 px lowers panX by 20, since difWidth is new minus old.
        	panX -= difWidth;
        	panY -= difHeight;
			// The old X translation is put back; if the view is now wider than at the last pinch
			// and the image has gone past -panX, it is shifted by the width change.
			if (currentXTranslation < 0) {
				imageMatrix.postTranslate(currentXTranslation, 0);
				if ((beforeWidth > scaleViewWidth) && (currentXTranslation < -panX)) {
					imageMatrix.postTranslate(difWidth, 0);
				}
				pastLeftEdge = false;
			} else if (panX < 0) {
				zoomLevel = minZoom;
				imageMatrix.postScale(scaleDiff, scaleDiff);
				pastLeftEdge = true;
			} else if ((panX >= 0) && pastLeftEdge && (panX > 0)) {
				zoomLevel = minZoom;
				imageMatrix.postScale(scaleDiff, scaleDiff);
				pastBottomEdge = true;
				maxPanX = panX;
				maxPanY = panY;
			} else {
				maxPanX = panX;
				maxPanY = panY;
			}
			if (currentYTranslation < 0) {
				imageMatrix.postTranslate(0, currentYTranslation);
				pastTopEdge = true;
			} else if (panY < 0) {
				zoomLevel = minZoom;
				imageMatrix.postScale(scaleDiff, scaleDiff);
				pastTopEdge = true;
			} else if ((panY >= 0) && pastTopEdge && !(panY <= 0)) {
				zoomLevel = minZoom;
				imageMatrix.postScale(scaleDiff, scaleDiff);
				pastRightEdge = true;
			} else {
				maxPanX = panX;
				maxPanY = panY;
			}
		} else {
        	// At or below the minimum zoom: fitted scale, with limits from the centering offsets,
        	// so offsetX -100 gives maxPanX 200.
        	imageMatrix.setScale(minScale, minScale);
        	
        	maxPanX = -offsetX * 2;
        	maxPanY = -offsetY * 2;
        	
			int difWidth = beforeWidth - afterWidth;
			int difHeight = beforeHeight - afterHeight;
			// Keeps a negative X translation, then adjusts it for width-only or height-only
			// changes depending on pastRightEdge.
			if (currentXTranslation < 0) {
				imageMatrix.postTranslate(currentXTranslation, 0);
				if ((difWidth != 0) && (difHeight == 0)) {
					if (!pastRightEdge) {
							if (currentXTranslation < -maxPanX) {
								imageMatrix.postTranslate(difWidth, 0);
							}
					} else {
						imageMatrix.postTranslate(-difWidth, 0);
					}
				} else if ((difWidth == 0) && (difHeight < 0)) {
					if (pastRightEdge) {
						imageMatrix.postTranslate(-difHeight, 0);
					}
				} else if ((difWidth == 0) && (difHeight > 0)) {
					if (pastRightEdge) {
						imageMatrix.postTranslate(-difHeight, 0);
					} else {
						imageMatrix.postTranslate(-difHeight + 5, 0);
					}
				}
			} else {
				// An image not shifted left clears the flag.
				pastRightEdge = false;
			}
			// Mirror of the X handling for Y, gated by pastBottomEdge.
			if (currentYTranslation < 0) {
				imageMatrix.postTranslate(0, currentYTranslation);
				if ((difWidth == 0) && (difHeight != 0)) {
					if (!pastBottomEdge) {
						if (currentYTranslation < -maxPanY) {
							imageMatrix.postTranslate(0, difHeight);
						}
					} else {
						imageMatrix.postTranslate(0, -difHeight);
					}
				} else if ((difWidth > 0) && (difHeight == 0)) {
					if (pastBottomEdge) {
						imageMatrix.postTranslate(0, -difWidth);
					}
				} else if ((difWidth < 0) && (difHeight == 0)) {
					if (!pastBottomEdge) {
						imageMatrix.postTranslate(0, -difWidth);
					} else {
						imageMatrix.postTranslate(0, -difWidth);
					}
				}
			} else {
				pastBottomEdge = false;
			}
        }
        

        // Before the first layout getWidth() is 0, so the restore paths skip centering and fitting
        // here.
        if ((beforeWidth != 0) && (beforeHeight != 0)) {
            // One-shot centering after a real resize: an untranslated matrix gets the centering
            // offsets, so offsetX -100 and offsetY 0 move it to (-100, 0).
            if (this.pendingCenter && this.sizeChanged && (this.scaledWidth > 0) && (this.scaledHeight > 0)) {
                this.imageMatrix.getValues(this.matrixValues);
                if ((this.matrixValues[Matrix.MTRANS_X] == 0.0F) && (this.matrixValues[Matrix.MTRANS_Y] == 0.0F)) {
                    this.imageMatrix.postTranslate(this.offsetX, this.offsetY);
                }
                this.imageMatrix.getValues(this.matrixValues);
                // A positive translation would leave a gap at the left or top. postTranslate acts
                // after the scale, so this shift is in view pixels and closes the gap.
                if (this.matrixValues[Matrix.MTRANS_X] > 0.0F) {
                    this.imageMatrix.postTranslate(-this.matrixValues[Matrix.MTRANS_X], 0.0F);
                }
                if (this.matrixValues[Matrix.MTRANS_Y] > 0.0F) {
                    this.imageMatrix.postTranslate(0.0F, -this.matrixValues[Matrix.MTRANS_Y]);
                }
                this.pendingCenter = false;
            }

            float[] v = new float[9];
            this.imageMatrix.getValues(v);
            // One-shot fit: moves the drawable's reference point towards the center, within the
            // margins.
            if ((this.pendingFit) && (this.scaledWidth > 0) && (this.scaledHeight > 0)) {
                this.pendingFit = false;
                TaggedBitmapDrawable drawable = this.getDrawable();
                if (drawable != null) {
                    clampTranslation(this.imageMatrix, drawable);
                }
            }
        }

        // Same limit as onScale: zoom 2, width 400, offsetX -100 gives 800 - 400 + 400 = 800.
        if (this.savedScale != 0.0F) {
            zoomLevel = savedScale;
            maxPanX = viewWidth * zoomLevel - viewWidth - offsetX * 2 * zoomLevel;
            maxPanY = viewHeight * zoomLevel - viewHeight - offsetY * 2 * zoomLevel;
            // Overrides everything computed above with the restored matrix.
            this.imageMatrix.set(this.restoreMatrix);
        }

        this.imageMatrix.getValues(matrixValues);
        // Installs the result; the view redraws only when a caller invalidates.
        this.setImageMatrix(imageMatrix);
    }

    // Moves the drawable's reference point towards the view center, limited by the free margins.
    private void clampTranslation(Matrix matrix, TaggedBitmapDrawable drawable) {
        if (drawable == null) return;
        float pointX = drawable.offsetX;
        float pointY = drawable.offsetY;
        // Runs only when both coordinates of the point are positive.
        if ((pointX > 0.0f) && (pointY > 0.0f)) {
            float[] tr = new float[]{0.0f, 0.0f};
            float[] pts = new float[]{pointX, pointY};
            matrix.mapPoints(pts);
            // Only an axis where the image overflows (negative offset) is moved, and by no more
            // than |offset|: with offsetX -100 on a 400 px view, a point mapped to x=150 moves
            // +50, while one mapped to x=350 wants -150 and is clamped to -100.
            if (offsetX < 0.0f) {
                tr[0] = (this.getWidth() / 2.0f) - pts[0];
            }
            if (offsetY < 0.0f) {
                tr[1] = (this.getHeight() / 2.0f) - pts[1];
            }
            if (Math.abs(tr[0]) > Math.abs(offsetX)) {
                if (tr[0] > 0.0f) {
                	tr[0] = Math.abs(offsetX);
                } else {
                	tr[0] = -Math.abs(offsetX);
                }
            }
            if (Math.abs(tr[1]) > Math.abs(offsetY)) {
                if (tr[1] > 0.0f) {
                	tr[1] = Math.abs(offsetY);
                } else {
                	tr[1] = -Math.abs(offsetY);
                }
            }
            matrix.postTranslate(tr[0], tr[1]);
        }
    }

    private float angleOf(MotionEvent event) {
		// Result is between -180 and 180 degrees; 0 with fewer than two pointers or when the
		// pointer lookup throws.
		if (event.getPointerCount() < 2) return 0f;
		float angle = 0f;
		try {
			angle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
		} catch (IllegalArgumentException t) {
			t.printStackTrace();
		}
		return angle;
	}

    private void computeMidPoint(PointF point, MotionEvent event) {
		// With fewer than two pointers the point keeps its previous value.
		if (event.getPointerCount() < 2) return;
		try {
			point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
		} catch (IllegalArgumentException t) {
			t.printStackTrace();
		}
	}

    @Override
    public TaggedBitmapDrawable getDrawable() {
        return (TaggedBitmapDrawable) super.getDrawable();
    }

    public void setRestoring(boolean v) {
        // Arms a restore along with both one-shot flags and forgets any user scaling.
        restoring = v;
        setPendingFit(v);
        userScaled = false;
        scaledSinceDown = false;
    }

    public void setPendingFit(boolean v) {
        pendingCenter = v;
        pendingFit = v;
    }

    public void restoreState(Bundle bundle, int quality) {
        // Posts the matrix adjustment to the UI thread and re-sets the bitmap without re-encoding.
        restoreStateFull(bundle, quality, false, true);
    }

	public GridCollageImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GridCollageImageView(Context context) {
		super(context);
		init(context);
	}

	public GridCollageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    /**
     * Goes through setBitmapInternal with reuseSize false, so the direct path reruns onSizeChanged
     * while the posted path does not.
     */
    public void setBitmapWithDrawable(final Bitmap bitmap, final TaggedBitmapDrawable drawable, boolean onUiThread) {
        setBitmapInternal(bitmap, drawable, false, onUiThread);
    }

    @SuppressLint("WrongCall")
	public void drawSuper(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void reload(boolean onUiThread) {
        reloadBitmap(false, onUiThread);
    }

    /**
     * Returns early without a drawable or with a null or recycled source bitmap; both branches
     * then re-set the same source bitmap.
     */
    public void reloadBitmap(boolean reencode, boolean onUiThread) {
        TaggedBitmapDrawable drawable = this.getDrawable();
        if (drawable == null || drawable.getSourceBitmap() == null || drawable.getSourceBitmap().isRecycled()) return;
        if (reencode) {
            setBitmapWithDrawable(drawable.getSourceBitmap(), drawable, onUiThread);
            return;
        }
        
        int w = drawable.getSourceBitmap().getWidth();
        int h = drawable.getSourceBitmap().getHeight();
        int[] pixels = new int[w * h];
        drawable.getSourceBitmap().getPixels(pixels, 0, w, 0, 0, w, h);
        
        setBitmapWithDrawable(drawable.getSourceBitmap(), drawable, onUiThread);
    }

    /**
     * Masks by compositing: in an offscreen layer the mask is drawn in opaque white, then the
     * image is drawn with SRC_IN so it survives only where the mask has alpha; restoring the layer
     * composites the result.
     */
    public void drawClipped(Canvas canvas) {
        android.graphics.drawable.Drawable drawable = this.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            // A missing or recycled bitmap, or a drawable that is not a BitmapDrawable, is drawn
            // without a mask.
            if (bmp == null || bmp.isRecycled()) {
                super.onDraw(canvas);
                return;
            }
            // This is the drawable's own paint, so its path effect and xfermode are put back after
            // use, or later draws of the drawable would inherit them.
            Paint p = ((BitmapDrawable) drawable).getPaint();
            int saved = canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG);
            // Clears the layer to transparent so that only the mask supplies destination alpha.
            canvas.drawARGB(0, 0, 0, 0);
            p.setAntiAlias(true);
            p.setColor(Color.WHITE);
            PathEffect pe = p.getPathEffect();
            p.setPathEffect(new CornerPathEffect(cornerRadius));
            // With no path, the view rectangle is used, so cornerRadius rounds the view's own
            // corners.
            if (clipPath != null) {
                canvas.drawPath(clipPath, p);
            } else {
                Path viewPath = new Path();
                viewPath.moveTo(viewRect.left, viewRect.top);
                viewPath.lineTo(viewRect.right, viewRect.top);
                viewPath.lineTo(viewRect.right, viewRect.bottom);
                viewPath.lineTo(viewRect.left, viewRect.bottom);
                viewPath.close();
                canvas.drawPath(viewPath, p);
            }
            p.setPathEffect(pe);
            Xfermode old = p.getXfermode();
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Draws the drawable while its paint carries SRC_IN.
            super.onDraw(canvas);
            p.setXfermode(old);
            canvas.restoreToCount(saved);
            return;
        }
        super.onDraw(canvas);
    }

    public void init(Context context) {
        // The context must be a ParentCollageActivity, or the cast throws ClassCastException.
        activity = (ParentCollageActivity) context;

        setFocusable(true);
        setClickable(true);

        touchListener = new TouchGestureListener();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, touchListener);
        touchListener.attach(activity, this);
        matrixValues = new float[9];
        // MATRIX scale type is needed for setImageMatrix to control placement.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Uses raw screen coordinates minus the view's screen position, so the result depends only on
     * where the finger is.
     */
    public boolean isTouchInside(MotionEvent event) {
        if (this.clipPath != null) {
            this.clipPath.computeBounds(this.clipBounds, true);
            // Region.setPath needs a clip area; the path bounds, truncated to ints, serve as that
            // area.
            this.clipRegion.set((int) this.clipBounds.left, (int) this.clipBounds.top, (int) this.clipBounds.right, (int) this.clipBounds.bottom);
            this.clipRegionTouch.setPath(this.clipPath, this.clipRegion);
            int[] xy = new int[]{0, 0};
            this.getLocationOnScreen(xy);
            int xTouch = ((int) event.getRawX()) - xy[0];
            int yTouch = ((int) event.getRawY()) - xy[1];
            return this.clipRegionTouch.contains(xTouch, yTouch);
        } else {
            int[] xy = new int[]{0, 0};
            this.getLocationOnScreen(xy);
            int xTouch = ((int) event.getRawX()) - xy[0];
            int yTouch = ((int) event.getRawY()) - xy[1];
            // Edges count as inside.
            return (xTouch >= 0) && (yTouch >= 0) && (xTouch <= this.getWidth()) && (yTouch <= this.getHeight());
        }
    }

    public void saveState(Bundle bundle, int quality) {
        // The suffix lets several slots share one bundle; the saved size lets a restore rescale
        // translations by the new/old size ratio.
        imageMatrix.saveToBundle(bundle, quality);
        bundle.putFloat("SAVE_SCALE" + quality, zoomLevel);
        bundle.putBoolean("FLIP_KEY" + quality, flipFlag);
        bundle.putInt("PREV_WIDTH_KEY" + quality, getWidth());
        bundle.putInt("PREV_HEIGHT_KEY" + quality, getHeight());
    }

    public void restoreFromPrefs(SharedPreferences prefs, int id, int pad) {
        setRestoring(true);
        setScaleType(ScaleType.MATRIX);
        setVisibility(View.VISIBLE);
        // Preference keys take the form name + id + "_" + pad, unlike the bundle keys.
        RecordingMatrix.loadFromPreferences(restoreMatrix, prefs, id, pad, true);
        // Defaults to 1, which is non-zero, so the next constrainMatrix adopts restoreMatrix
        // either way.
        savedScale = prefs.getFloat("SAVE_SCALE" + id + "_" + pad, 1.0f);
        if (savedScale != 1.0f) {
        	userScaled = true;
        }
        int w = getWidth();
        int h = getHeight();
        constrainMatrix(fitScale, w, h, w, h);
        invalidate();
    }

    public void refresh() {
        // Discards all user panning, zooming and rotation.
        resetToFit();
        invalidate();
    }

    public void resetToFit() {
        userScaled = false;
        scaledSinceDown = false;
        if ((bitmapWidth == 0) && (bitmapHeight == 0)) {
            TaggedBitmapDrawable currentDrawable = this.getDrawable();
            if (currentDrawable != null) {
                this.bitmapWidth = currentDrawable.getIntrinsicWidth();
                this.bitmapHeight = currentDrawable.getIntrinsicHeight();
            }
        }
        
        // Same cover scale as onSizeChanged, recomputed from scratch.
        final float baseScale = viewHeight * this.bitmapWidth > viewWidth * this.bitmapHeight ? 
        		(float)viewHeight/ (float)this.bitmapHeight : (float)viewWidth / (float)this.bitmapWidth;
		final float drawOffsetY = viewHeight - this.bitmapHeight * baseScale;
		final float drawOffsetX = viewWidth - this.bitmapWidth * baseScale;
		
		this.offsetY = drawOffsetY / 2;
		this.offsetX = drawOffsetX / 2;
		
		// Equals the scaled bitmap size: 400 - (-100)*2 = 600 for the earlier example.
		this.scaledWidth = (int) (viewWidth - offsetX * 2);
        this.scaledHeight = (int) (viewHeight - offsetY * 2);
        
        zoomLevel = minZoom;
        displayScale = zoomLevel;
        
        maxPanX = -offsetX * 2;
        maxPanY = -offsetY * 2;
        
        // Fresh matrix: cover scale, then centering offsets, then the reference-point nudge.
        final Matrix fitMatrix = new RecordingMatrix();
        fitMatrix.reset();
        fitMatrix.setScale(baseScale, baseScale);
        fitMatrix.postTranslate(this.offsetX, this.offsetY);
        this.clampTranslation(fitMatrix, this.getDrawable());
        this.imageMatrix.reset();
        this.imageMatrix.set(fitMatrix);
        
        setImageMatrix(fitMatrix);
    }

    public void restoreStateFull(Bundle bundle, int quality, boolean preserveScroll, boolean applyMatrixAdjustments) {
        setRestoring(true);
        setScaleType(ScaleType.MATRIX);
        setVisibility(View.VISIBLE);
        restoreMatrix.reset();
        restoreMatrix.setScale(this.fitScale, this.fitScale);
        final int w = getWidth();
        final int h = getHeight();
        // Ratio of current to saved size, 1 when the key is missing; saved 300 px and now 600 px
        // gives 2.
        float scaleX = (float) w / (float) bundle.getInt("PREV_WIDTH_KEY" + quality, w);
        float scaleY = (float) h / (float) bundle.getInt("PREV_HEIGHT_KEY" + quality, h);
        RecordingMatrix.restoreFromBundle(restoreMatrix, bundle, quality, false, scaleX, scaleY);
        // Defaults to the current zoom, so a missing value still counts as a restored zoom.
        savedScale = bundle.getFloat("SAVE_SCALE" + quality, zoomLevel);
        if (savedScale != 1.0f) {
        	userScaled = true;
        }
        flipFlag = bundle.getBoolean("FLIP_KEY" + quality, false);
        // One call is posted to the UI thread and the other runs directly; runOnUiThread runs at
        // once when already on the UI thread, otherwise later, so reloadBitmap may run first.
        if (applyMatrixAdjustments) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					constrainMatrix(fitScale, w, h, w, h);
				}
			});
		} else {
			constrainMatrix(this.fitScale, w, h, w, h);
		}
    
        if (this.getDrawable() != null) {
            // preserveScroll is passed as the re-encode flag and activity.inProgress as the
            // UI-thread flag.
            reloadBitmap(preserveScroll, activity.inProgress);
        }
        if (applyMatrixAdjustments) {
        	invalidate();
        } else {
        	activity.runOnUiThread(new Runnable() {
				public void run() {
        			invalidate();
        		}
        	});
        }
    }

    public void saveStateTo(StateWriter writer, int quality) {
        // Same keys and values as saveState, written through a StateWriter.
        imageMatrix.saveToEditor(writer, quality);
        writer.putFloat("SAVE_SCALE" + quality, zoomLevel);
        writer.putBoolean("FLIP_KEY" + quality, flipFlag);
        writer.putInt("PREV_WIDTH_KEY" + quality, getWidth());
        writer.putInt("PREV_HEIGHT_KEY" + quality, getHeight());
    }

    public void setBitmapAsync(final Bitmap bitmap, final boolean preScaled) {
		// Setting the bitmap happens on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				setImageBitmap(bitmap);
			}
		});
    }

    public void applyBitmap(Bitmap bitmap, TaggedBitmapDrawable sourceDrawable, boolean keepOld) {
        if (bitmap != null) {
            // The drawable is built here and set through super, then onSizeChanged reruns at the
            // unchanged size to recompute the scale.
            super.setImageDrawable(new TaggedBitmapDrawable(getResources(), bitmap, sourceDrawable, keepOld, true));
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        } else {
            super.setImageDrawable(null);
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
        }
    }

    public void setBitmapInternal(final Bitmap bitmap, final TaggedBitmapDrawable drawable, final boolean reuseSize, boolean onUiThread) {
    	if (onUiThread) {
    		// The posted path keeps the previous drawable's tag, which must be a String or the
    		// cast throws; a null bitmap is cleared at once, without posting.
    		if (bitmap != null) {
    			this.activity.runOnUiThread(new Runnable() {
    				public void run() {
    					String oldTag = null;
    					if (getDrawable() != null && getDrawable().getTag() != null) {
    						oldTag = (String) getDrawable().getTag();
    					}
    					GridCollageImageView.this.setImageDrawable(new TaggedBitmapDrawable(getResources(), bitmap, drawable, false, false));
    					if (!TextUtils.isEmpty(oldTag)) {
    						getDrawable().setTag(oldTag);
    					}
    					setBitmapWidth(GridCollageImageView.this, bitmap.getWidth());
    					setBitmapHeight(GridCollageImageView.this, bitmap.getHeight());
    					if (reuseSize) {
    						onSizeChanged(getViewWidth(GridCollageImageView.this), getViewHeight(GridCollageImageView.this), 
    								getViewWidth(GridCollageImageView.this), getViewHeight(GridCollageImageView.this));
    					}
    				}
    			});
    		} else {
    			this.setImageDrawable(null);
    			this.bitmapWidth = 0;
    			this.bitmapHeight = 0;
    		}
    	} else {
    		if (bitmap == null) {
    			this.setImageDrawable(null);
    			this.bitmapWidth = 0;
    			this.bitmapHeight = 0;
    		} else {
    			this.setImageDrawable(new TaggedBitmapDrawable(getResources(), bitmap, drawable, false, false));
    			this.bitmapWidth = bitmap.getWidth();
    			this.bitmapHeight = bitmap.getHeight();
    			if (!reuseSize) {
        			this.onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        		}
    		}
    	}
    }

	/**
	 * Snapshots the current matrix and zoom into slot 0; the next constrainMatrix, for example
	 * after a resize, rebuilds it scaled by these ratios, so doubling the width means scaleX 2.
	 */
	public void beginRestore(float scaleX, float scaleY) {
        this.restoring = true;
        this.savedState.clear();
        saveState(this.savedState, 0);
        this.savedScale = this.zoomLevel;
        this.restoreScaleX = scaleX;
        this.restoreScaleY = scaleY;
        invalidate();
    }
	
	public ParentCollageActivity getActivity() {
		return activity;
	}
	
	public boolean getLockTag() {
		return lockTag;
	}

	public void setLockTag(boolean locked) {
		this.lockTag = locked;
	}

	public int getFilterIndex(){
		return filterIndex;
	}
	
	public void setFilterIndex(int index){
		filterIndex = index;
	}
	
	public void setPath(Path path){
		clipPath = path;
	}

	@Override
	public void setImageResource(int resId) {
		// Only 0 is accepted, which clears the image.
		if (resId > 0) {
			throw new UnsupportedOperationException();
		} else {
			super.setImageResource(0);
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		if (uri != null) {
			throw new UnsupportedOperationException();
		} else {
			super.setImageURI(null);
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Any drawable other than a TaggedBitmapDrawable is refused.
		if (drawable != null && !(drawable instanceof TaggedBitmapDrawable)) {
			throw new UnsupportedOperationException();
		} else {
			super.setImageDrawable(drawable);
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Wraps the bitmap, carries over a non-empty String tag, and reruns layout at the current
		// view size.
		if (bitmap != null) {
			String oldTag = null;
			if (super.getDrawable() != null && super.getDrawable() instanceof TaggedBitmapDrawable && getDrawable().getTag() != null) {
				oldTag = (String) ((TaggedBitmapDrawable) super.getDrawable()).getTag();
			}
			super.setImageDrawable(new TaggedBitmapDrawable(getResources(), bitmap));
			if (!TextUtils.isEmpty(oldTag)) {
				((TaggedBitmapDrawable) super.getDrawable()).setTag(oldTag);
			}
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
		} else {
			super.setImageDrawable(null);
			bitmapWidth = 0;
			bitmapHeight = 0;
		}
	}

}
