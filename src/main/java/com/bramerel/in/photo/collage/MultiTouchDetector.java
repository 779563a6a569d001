/*
 * Turns touch events into a two-finger gesture. onTouchEvent picks the phases, and read fills the
 * span vector, span length and focus from the chosen pair. The listener reads those values through
 * the getters during onScaleBegin and onScale. inProgress gates every move, and a false from
 * onScaleBegin keeps the gesture from starting.
 */
package com.bramerel.in.photo.collage;

import android.view.MotionEvent;
import android.view.View;

import com.bramerel.in.photo.collage.multitouch.Vector2D;

/**
 * Two-finger scale and rotate detector. It tracks the first two pointers: the span vector runs
 * from the first to the second, the focus is their midpoint, and the scale factor is the current
 * span length over the previous one. The previous values move on only when onScale returns true,
 * so a listener returning false gets its deltas against the values of onScaleBegin.
 */
public class MultiTouchDetector {

    public static abstract class MultiTouchListener {
        public abstract boolean onScale(View view, MultiTouchDetector detector);

        public abstract boolean onScaleBegin(View view, MultiTouchDetector detector);
    }

    public MultiTouchListener listener;
    public boolean inProgress;
    public Vector2D currentSpanVector = new Vector2D();
    /**
     * Span length when the listener last accepted a step; getScaleFactor divides by it.
     */
    public float previousSpan;
    public float currentSpan;
    public float focusX;
    public float focusY;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting a gesture also sets previousSpan to the current span, so the first
                // scale factor seen is 1.
                if (!inProgress && event.getPointerCount() >= 2) {
                    read(event, -1);
                    previousSpan = currentSpan;
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    read(event, -1);
                    // Only an accepted step moves the baseline, so rejected moves add up into the
                    // next factor.
                    if (listener.onScale(view, this)) {
                        previousSpan = currentSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer leaves the pair; with two or more left a new gesture starts.
                inProgress = false;
                // getPointerCount still counts the lifted pointer here, so more than two means at
                // least two remain. read skips the lifted index so the new pair excludes it.
                if (event.getPointerCount() > 2) {
                    read(event, event.getActionIndex());
                    previousSpan = currentSpan;
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
    }

    /**
     * Reads the first two pointers other than the one at skipIndex.
     */
    private void read(MotionEvent event, int skipIndex) {
        // With skipIndex -1 the pair is pointers 0 and 1. Skipping 0 gives 1 and 2, skipping 1
        // gives 0 and 2, and skipping 2 gives 0 and 1.
        int first = skipIndex == 0 ? 1 : 0;
        int second = first + 1 == skipIndex ? first + 2 : first + 1;
        float x0 = event.getX(first);
        float y0 = event.getY(first);
        float x1 = event.getX(second);
        float y1 = event.getY(second);
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = currentSpanVector.length();
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        // E.g. a previous span of 100 px and a current one of 150 px give 1.5. A zero previous
        // span, when both pointers share a spot, gives 1 instead of dividing by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1.0f;
    }
}
