/*
 * Turns touches on one collage item view into selection, dragging, pinch scaling and rotation,
 * double-tap rotation reset, and snapping back to the preview. onTouch passes each event first to
 * a GestureDetector, whose GestureListener changes selection through the activity's edit
 * controller. Unless the item's image is locked, it then passes the event to a MultiTouchDetector,
 * whose TransformListener applies scale, rotation and focus movement. Single-finger drags are
 * translated inside onTouch itself. The static helpers translateView and applyTransform write the
 * view's translation, scale and rotation, and mirror the translation into the image view as ratios
 * of its layout size.
 */
package com.bramerel.in.photo.collage;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramerel.in.photo.collage.app.ParentCollageActivity;
import com.bramerel.in.photo.collage.multitouch.Vector2D;
import com.bramerel.in.photo.collage.ui.DecorateImageView;

import java.util.ArrayList;

/**
 * Gesture state lives in instance fields: values written on ACTION_DOWN are read by later MOVE, UP
 * and POINTER_UP events, and every selection change is reported for the single targetView.
 */
public class CollageTouchListener implements View.OnTouchListener {

    public boolean rotationEnabled = true;
    public boolean scalingEnabled = true;
    public boolean translationEnabled = true;
    /**
     * Starts true and is set back to true on up and cancel; the first move beyond the slop removes
     * the edit buttons and clears it, so the buttons are removed once per drag.
     */
    public boolean selectPending = true;
    public boolean toggleOnTap = false;
    /**
     * Recomputed on each move against the down position, read by onSingleTapUp to ignore taps that
     * ended a drag, and cleared on up and cancel.
     */
    public boolean moved = false;

    /// The x,y location where the touch started.
    public float[] downRawPosition = new float[2];

    /// The slop distance in pixels.
    public int touchSlop = 10;

    /// The ID of the active pointer.
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /// Last recorded x,y of the active pointer.
    public float lastTouchX, lastTouchY;

    /// The view whose id is reported to the edit controller.
    public View targetView;

    /**
     * Wall-clock time of the last down that was not taken as a double tap; a new down within 300
     * ms of it may be a second tap.
     */
    public long lastDownTime;
    /**
     * View-relative position of the last down, recorded for every down and compared by isDoubleTap
     * with the next one.
     */
    public int lastTapX, lastTapY;
    /**
     * Event time of the last up, on MotionEvent's uptime clock; it stays zero until the first up,
     * which rules out a double tap on the very first down.
     */
    public long lastUpTime;

    public MultiTouchDetector multiTouchDetector;

    public ParentCollageActivity activity;

    /**
     * Set on entry to onTouch and cleared on most exit paths; while it is set, a cancel event is
     * swallowed without resetting any state.
     */
    public boolean inTouch;
    public GestureDetector gestureDetector;
    /**
     * Set when a down is recognised as a second tap; while set, move and pointer-up do nothing,
     * and the next up or cancel clears it instead of running the normal end-of-drag work.
     */
    public boolean doubleTapped;

    /**
     * For a plain view, long press is disabled and the gesture listener gets no current item, so a
     * tap up deselects targetView's element and a confirmed single tap does nothing.
     */
    public CollageTouchListener(ParentCollageActivity activity, View v) {
        multiTouchDetector = new MultiTouchDetector(new TransformListener());
        gestureDetector = new GestureDetector(activity, new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        this.activity = activity;
        this.targetView = v;
    }

    /**
     * For a decorated item, the gesture listener's current item is v, so a tap up selects it and a
     * confirmed single tap may open the lock view; long press keeps the detector's default.
     */
    public CollageTouchListener(ParentCollageActivity activity, DecorateItemView v, DecorateImageView imageView) {
        multiTouchDetector = new MultiTouchDetector(new TransformListener());
        GestureListener l = new GestureListener();
        gestureDetector = new GestureDetector(activity, l);
        l.setTarget(activity, v);
        this.activity = activity;
        this.targetView = v;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked is getAction's low byte, so the AND yields the masked action. A cancel
        // arriving while a previous call is still marked in progress is ignored.
        if (inTouch && (event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        inTouch = true;

        // With translation disabled, every event is consumed without reaching either detector.
        if (!translationEnabled) {
            inTouch = false;
            return true;
        }
        // The gesture detector sees each event before the lock check, so taps and double taps
        // still select a locked item while drags and pinches are blocked.
        gestureDetector.onTouchEvent(event);
        DecorateItemView vv = (DecorateItemView) v;
        if (vv.getImageView().isLocked()) {
            return true;
        }
        multiTouchDetector.onTouchEvent(v, event);
        int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down counts as a double tap only within 300 ms of the last first down by wall
                // clock, after at least one up, and when isDoubleTap accepts its timing and
                // distance; rotation then resets to 0 and the drag anchors from the first down are
                // kept.
                if (System.currentTimeMillis() - lastDownTime < 300 && lastUpTime > 0
                        && isDoubleTap(lastTapX, lastTapY, lastUpTime, event)) {
                    v.setRotation(0);
                    doubleTapped = true;
                } else {
                    downRawPosition[0] = event.getRawX();
                    downRawPosition[1] = event.getRawY();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(0);
                    ArrayList<CollageItem> items = activity.getItems();
                    if (items != null && !items.isEmpty()) {
                        // toggleOnTap records whether this item was unselected when the touch
                        // began, and every edit button in the collage layout is removed while the
                        // finger is down.
                        toggleOnTap = !vv.getIsSelected();
                        DecorateItemView.removeEditButtons(activity.getCollageLayout());
                    }
                    lastDownTime = System.currentTimeMillis();
                }
                // Recorded for every down, including a second tap, as the reference point for the
                // next isDoubleTap check.
                lastTapX = (int) event.getX();
                lastTapY = (int) event.getY();
                v.getRootView().invalidate();
                inTouch = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!doubleTapped) {
                    // Example: a down at raw (100, 100) and a move to raw (105, 112) give offsets
                    // 5 and 12; 12 exceeds the 10-pixel slop, so moved becomes true. Raw screen
                    // coordinates keep this check independent of the view moving under the finger.
                    moved = Math.abs(downRawPosition[0] - event.getRawX()) > touchSlop
                            || Math.abs(downRawPosition[1] - event.getRawY()) > touchSlop;
                    if (moved && selectPending) {
                        DecorateItemView.removeEditButtons(activity.getCollageLayout());
                        selectPending = false;
                    }

                    // Find the index of the active pointer and fetch its
                    // position.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    // The drag is skipped when the active pointer is not found in this event.
                    if (pointerIndex != -1) {
                        float currentX = event.getX(pointerIndex);
                        float currentY = event.getY(pointerIndex);

                        // Single-finger translation runs only when the multi-touch detector
                        // reports no gesture in progress; otherwise TransformListener applies the
                        // focus movement.
                        if (!multiTouchDetector.isInProgress()) {
                            // lastTouchX/Y are not updated on move. Because getX/getY are relative
                            // to the view and the view shifts after each move, the offset is how
                            // far the finger now sits from the grab point, and applying it brings
                            // the grab point back under the finger.
                            float dx = currentX - lastTouchX;
                            float dy = currentY - lastTouchY;

                            translateView(v, dx, dy);
                        }
                    }
                }

                v.getRootView().invalidate();
                inTouch = false;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A normal touch end snaps the view back if it was released outside the preview,
                // shows the buttons of whichever item the activity reports as selected, or removes
                // all buttons when none is, and resets the drag state.
                if (!doubleTapped) {
                    // Borders are never snapped back into the preview.
                    if (vv.getType() != DecorateItemView.TYPE_BORDER) {
                        snapToEdge(v, event);
                    }
                    DecorateItemView selectedItem = activity.findSelectedView(activity.getItems());
                    if (selectedItem != null) {
                        selectedItem.setupButtons(activity, activity.getCollageLayout());
                    } else {
                        DecorateItemView.removeEditButtons(activity.getCollageLayout());
                    }
                    moved = false;
                    selectPending = true;
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                } else {
                    // The up that ends a double tap clears the flag and shows this item's buttons
                    // without snapping.
                    doubleTapped = false;
                    vv.setupButtons(activity, activity.getCollageLayout());
                }
                // Text and image items update their own element kind; other types may create their
                // element. The index is looked up by the view id.
                if (vv.getType() == DecorateItemView.TYPE_TEXT) {
                    CollageElementUtil.updateTextElement(vv, activity.getItems(), activity.indexOfItemById(v.getId()));
                } else if (vv.getType() == DecorateItemView.TYPE_IMAGE) {
                    CollageElementUtil.updateImageElement(vv, activity.getItems(), activity.indexOfItemById(v.getId()));
                } else {
                    CollageElementUtil.createOrUpdateImageElement(vv, activity.getItems(), activity.indexOfItemById(v.getId()));
                }
                // Stored on the event-time clock, which isDoubleTap compares with the next down's
                // event time.
                lastUpTime = event.getEventTime();
                v.getRootView().invalidate();
                inTouch = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel does the same reset and button refresh as up, but neither snaps the view
                // nor writes the element back.
                if (!doubleTapped) {
                    moved = false;
                    selectPending = true;
                    DecorateItemView itemView = activity.findSelectedView(activity.getItems());
                    if (itemView != null) {
                        itemView.setupButtons(activity, activity.getCollageLayout());
                    } else {
                        DecorateItemView.removeEditButtons(activity.getCollageLayout());
                    }
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                } else {
                    doubleTapped = false;
                }
                v.getRootView().invalidate();
                inTouch = false;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (!doubleTapped) {
                    // Extract the index of the pointer that left the touch
                    // sensor.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (activePointerId == pointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                }
                v.getRootView().invalidate();
                inTouch = false;
                return true;
        }
        v.getRootView().invalidate();
        inTouch = false;
        return true;

    }

    /**
     * Carries one gesture step's changes, together with the scale bounds, from
     * TransformListener.onScale to applyTransform.
     */
    public static class TransformInfo {

        public float deltaX;

        public float deltaY;

        public float deltaScale;

        public float deltaRotation;

        public float minimumScale;

        public float maximumScale;
    }

    /**
     * Applies scale, rotation and translation of multi-touch gestures to the view.
     */
    public class TransformListener extends MultiTouchDetector.MultiTouchListener {

        /**
         * Focus position captured in onScaleBegin; onScale does not update it, so each step's
         * deltaX and deltaY are measured from the start of the gesture.
         */
        public float lastX;

        public float lastY;

        /**
         * Span vector captured at the start of the gesture; each step's rotation is the angle from
         * it to the current span vector.
         */
        public Vector2D lastVector = new Vector2D();

        @Override
        public boolean onScale(View v, MultiTouchDetector detector) {

            TransformInfo info = new TransformInfo();

            // Each disabled transform falls back to its neutral value: a factor of 1 for scale,
            // and 0 for rotation and translation.
            info.deltaScale = scalingEnabled ? detector.getScaleFactor() : 1.0f;

            info.deltaRotation = rotationEnabled ? Vector2D.angleBetween(lastVector, detector.getCurrentSpanVector()) : 0.0f;

            info.deltaX = translationEnabled ? detector.getFocusX() - lastX : 0.0f;

            info.deltaY = translationEnabled ? detector.getFocusY() - lastY : 0.0f;

            info.maximumScale = DecorateItemView.MAX_SCALE;
            // Borders may shrink down to SCALE_STEP instead of MIN_SCALE.
            if (((DecorateItemView) v).getType() == DecorateItemView.TYPE_BORDER) {
                info.minimumScale = DecorateItemView.SCALE_STEP;
            } else {
                info.minimumScale = DecorateItemView.MIN_SCALE;
            }

            transform(v, info);

            return false;
        }

        @Override
        public boolean onScaleBegin(View v, MultiTouchDetector detector) {
            lastX = detector.getFocusX();
            lastY = detector.getFocusY();
            lastVector.set(detector.getCurrentSpanVector());

            return true;
        }

    }

    /**
     * Reacts to gestures recognised by the GestureDetector; only tap up, confirmed single tap and
     * double tap have effects, and every callback returns false.
     */
    public class GestureListener implements GestureDetector.OnDoubleTapListener,
            GestureDetector.OnGestureListener {

        public DecorateItemView currentItem;

        /**
         * Also replaces the outer listener's activity, so the activity passed here is the one that
         * every later callback uses.
         */
        public void setTarget(ParentCollageActivity activity, DecorateItemView currentItem) {
            CollageTouchListener.this.activity = activity;
            this.currentItem = currentItem;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The detector delivers tap up before onTouch's ACTION_UP case clears moved, so a tap
            // that ends a drag beyond the slop leaves selection unchanged.
            if (!moved) {
                if (currentItem != null) {
                    CollageTouchListener.this.activity.getEditController().setElementSelected(targetView.getId(), true);
                } else {
                    CollageTouchListener.this.activity.getEditController().setElementSelected(targetView.getId(), false);
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only a listener built with a decorated item acts here; the tapped index recorded
            // with the activity is the item's view id.
            if (currentItem != null) {
                ImageView imageView = currentItem.getImageView();
                if (imageView == null) {
                    return false;
                }
                activity.setTapImageIndex(currentItem.getId());
                BitmapDrawable bitmapDrawable = null;
                int lockState = activity.getAlphaState();

                // Lock states 0 and 1 collapse an expanded arc menu and may open the lock view;
                // any other state only records the tapped item.
                if (lockState == 0 || lockState == 1) {
                    if (activity.arcMenu.getArcLayout().expanded) {
                        activity.arcMenu.collapse();
                    }
                    // The cast expects the image view to hold a TaggedBitmapDrawable; a null
                    // drawable passes the cast and counts as having no usable bitmap.
                    bitmapDrawable = (TaggedBitmapDrawable) imageView.getDrawable();
                    // Only an item without a usable bitmap opens the lock view.
                    if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                        return false;
                    }
                    // The lock view is added only when the arc menu is not expanded at this point
                    // and dispatchArcMenuTouchView returns true for this tap and image view.
                    if (!activity.arcMenu.getArcLayout().expanded
                            && activity.dispatchArcMenuTouchView(e, activity.arcMenu, imageView)) {
                        activity.addArcLockView();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap selects targetView's element whichever constructor was used.
            CollageTouchListener.this.activity.getEditController().setElementSelected(targetView.getId(), true);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

    }

    /**
     * Removes at most one full turn: 190 becomes -170 and -200 becomes 160, so the result lies in
     * [-180, 180] only for inputs within [-540, 540].
     */
    public static float normalizeAngle(float degrees) {
        if (degrees > 180.0f)
            degrees -= 360.0f;
        else if (degrees < -180.0f)
            degrees += 360.0f;
        return degrees;
    }

    public static void transform(View v, TransformInfo info) {
        applyTransform(v, info);
    }

    public static void applyTransform(View v, TransformInfo info) {
        // Translation is applied first, so the delta is mapped through the view's matrix as it
        // stood before this step's scale and rotation.
        translateView(v, info.deltaX, info.deltaY);
        float newScaleX = v.getScaleX() * info.deltaScale;
        float newScaleY = v.getScaleY() * info.deltaScale;
        float maxScale = info.maximumScale;
        float minScale = info.minimumScale;
        // Clamping turns any out-of-range product into exactly a bound, and the checks below
        // reject that value, so a pinch step that would overshoot keeps the previous scale instead
        // of pinning it to the bound.
        newScaleX = Math.max(minScale, Math.min(maxScale, newScaleX));
        newScaleY = Math.max(minScale, Math.min(maxScale, newScaleY));
        // The scale is only applied while it stays strictly inside its limits.
        if (((DecorateItemView) v).getType() == DecorateItemView.TYPE_BORDER) {
            // Borders are tested against SCALE_STEP, the lower bound that onScale sets for them,
            // and other types against MIN_SCALE; both checks compare with the class constants
            // rather than with info's bounds.
            if (newScaleX != DecorateItemView.MAX_SCALE
                    && newScaleY != DecorateItemView.MAX_SCALE
                    && newScaleX != DecorateItemView.SCALE_STEP
                    && newScaleY != DecorateItemView.SCALE_STEP) {
                v.setScaleX(newScaleX);
                v.setScaleY(newScaleY);
            }
        } else {
            if (newScaleX != DecorateItemView.MAX_SCALE
                    && newScaleY != DecorateItemView.MAX_SCALE
                    && newScaleX != DecorateItemView.MIN_SCALE
                    && newScaleY != DecorateItemView.MIN_SCALE) {
                v.setScaleX(newScaleX);
                v.setScaleY(newScaleY);
            }
        }
        // Rotation accumulates on the view's current rotation and is wrapped by normalizeAngle.
        float rotation = ((v.getRotation() + info.deltaRotation));
        v.setRotation(normalizeAngle(rotation));
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation, turning a delta in
     * the view's own coordinates into one in its parent's, so a drag on a rotated or scaled item
     * follows the finger.
     */
    public static void translateView(View view, float deltaX, float deltaY) {
        float[] fArr = new float[2];
        fArr[0] = deltaX;
        fArr[1] = deltaY;
        view.getMatrix().mapVectors(fArr);
        view.setTranslationX((view.getTranslationX() + fArr[0]));
        view.setTranslationY((view.getTranslationY() + fArr[1]));
        DecorateImageView imageView = ((DecorateItemView) view).getImageView();
        // The new translation is also stored on the image view as a fraction of its layout size;
        // for example, a translation of 50 with a layout width of 200 gives a ratio of 0.25.
        float x = view.getTranslationX();
        float y = view.getTranslationY();
        imageView.setFreeRatioX(x / (imageView.getLayoutWidth()));
        imageView.setFreeRatioY(y / imageView.getLayoutHeight());
    }

    /**
     * Moves the view to the edge of the preview layout when the touch ended outside of it.
     */
    private void snapToEdge(View view, MotionEvent event) {
        FrameLayout previewContainer = activity.getPreviewLayout();
        // Nothing moves when the release point lies inside the preview.
        if (isOutsideLayout(previewContainer, event)) {
            int width = view.getWidth();
            int height = view.getHeight();
            float newX = 0.0f;
            float newY = 0.0f;
            Rect previewRect = new Rect();
            previewContainer.getGlobalVisibleRect(previewRect);
            // Corners move the view to the matching preview corner. Edges clamp only the crossed
            // axis and keep the view's position on the other.
            if (event.getRawX() <= previewRect.left && event.getRawY() <= previewRect.top) {
                newX = 0;
                newY = 0;
            } else if (event.getRawX() >= previewRect.left && event.getRawX() <= previewRect.right && event.getRawY() <= previewRect.top) {
                newX = view.getX();
                newY = 0;
            } else if (event.getRawX() >= previewRect.right && event.getRawY() <= previewRect.top) {
                // Aligns the view's right edge with the preview's right edge; for example, right
                // 1080 and width 300 give an x of 780.
                newX = previewContainer.getRight() - width;
                newY = 0;
            } else if (event.getRawX() <= previewRect.left && event.getRawY() >= previewRect.top && event.getRawY() <= previewRect.bottom) {
                newX = 0;
                newY = view.getY();
            } else if (event.getRawX() >= previewRect.right && event.getRawY() >= previewRect.top && event.getRawY() <= previewRect.bottom) {
                newX = previewContainer.getRight() - width;
                newY = view.getY();
            } else if (event.getRawX() <= previewRect.left && event.getRawY() >= previewRect.bottom) {
                newX = 0;
                newY = previewContainer.getBottom() - height;
            } else if (event.getRawX() >= previewRect.left && event.getRawX() <= previewRect.right && event.getRawY() >= previewRect.bottom) {
                newX = view.getX();
                newY = previewContainer.getBottom() - height;
            } else if (event.getRawX() >= previewRect.right && event.getRawY() >= previewRect.bottom) {
                newX = previewContainer.getRight() - width;
                newY = previewContainer.getBottom() - height;
            }
            // If no branch matched, both coordinates are still 0 and the view is placed at the
            // top-left.
            setViewPosition(view, newX, newY);
        }
    }


    /**
     * setX and setY adjust the view's translation so its visual position equals x, y; a null view
     * is ignored.
     */
    private void setViewPosition(View animatedView, float x, float y) {
        if (animatedView != null) {
            animatedView.setX(x);
            animatedView.setY(y);
        }
    }

    /**
     * The preview's bounds come from its location in the window and are tested against the event's
     * raw position truncated to int; a null layout or event counts as inside.
     */
    private boolean isOutsideLayout(FrameLayout rl, MotionEvent motionEvent) {
        if (rl == null || motionEvent == null) {
            return false;
        }
        int[] positionArray = new int[2];
        rl.getLocationInWindow(positionArray);
        Rect rect2 = new Rect();
        rect2.set(positionArray[0], positionArray[1], positionArray[0] + rl.getWidth(), positionArray[1] + rl.getHeight());
        return !rect2.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
    }

    /**
     * Example: taps at (100, 100) and (103, 104) differ by 3 and 4, a squared distance of 25; with
     * a slop of 8 the limit is 64, so they count as a double tap if 40 to 300 ms apart. Comparing
     * squares avoids a square root.
     */
    private boolean isDoubleTap(int firstTapX, int firstTapY, long lastTapTime, MotionEvent event) {
        // Accepts gaps of 40 to 300 ms since the previous up.
        long deltaTime = event.getEventTime() - lastTapTime;
        if (deltaTime > 300 || deltaTime < 40) {
            return false;
        }
        int deltaX = firstTapX - (int) event.getX();
        int deltaY = firstTapY - (int) event.getY();
        int deltaSum = deltaX * deltaX + deltaY * deltaY;
        int doubleTapSlop = ViewConfiguration.get(activity).getScaledDoubleTapSlop();
        int slopSquare = doubleTapSlop * doubleTapSlop;

        return (deltaSum < slopSquare);
    }
}
