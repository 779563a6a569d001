/*
 * Checks how MultiTouchDetector starts and stops a pinch as fingers are added and lifted. event()
 * builds a MotionEvent from x,y pairs, and pointer() puts a pointer index into an action. Recorder
 * counts the pinch starts and keeps the span vector at the latest one. The test adds three
 * fingers, lifts one, then lifts another, and checks that the pinch restarts with the remaining
 * two and ends when one is left.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.bramerel.in.photo.collage.multitouch.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pinch that scales and turns a sticker: its start and end as fingers come and go (the pinch
 * itself is in CollageDecorationTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTouchDetectorTest {

    /**
     * Each x,y pair becomes one pointer, with ids 0, 1, 2 in order, and all times are 0. On a
     * POINTER_UP the lifted pointer is still listed, as it is on a device.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static int pointer(int action, int index) {
        // Shifting the index by ACTION_POINTER_INDEX_SHIFT tells the detector which pointer went
        // down or up.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** Keeps the span vector at each start of a pinch. */
    static class Recorder extends MultiTouchDetector.MultiTouchListener {
        Vector2D begin = new Vector2D();
        int begins;

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            begins++;
            begin.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            // Returning false from onScale means a move reports no scale step.
            return false;
        }
    }

    @Test
    public void liftingOneOfThreeFingersRestartsWithTheOtherTwoAndTheLastEnds() {
        Recorder recorder = new Recorder();
        MultiTouchDetector detector = new MultiTouchDetector(recorder);
        View view = new View(RuntimeEnvironment.getApplication());

        detector.onTouchEvent(view, event(MotionEvent.ACTION_DOWN, 0, 0));
        assertFalse(detector.isInProgress());
        detector.onTouchEvent(view, event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 0, 100, 0));
        detector.onTouchEvent(view, event(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 0, 0, 100, 0, 0, 40));
        // Lifting index 1, at (100,0), leaves (0,0) and (0,40). The pinch restarts, making begins
        // 2, with span vector (0,40).
        detector.onTouchEvent(view, event(pointer(MotionEvent.ACTION_POINTER_UP, 1), 0, 0, 100, 0, 0, 40));
        assertTrue(detector.isInProgress());
        assertEquals(2, recorder.begins);
        assertEquals(0f, recorder.begin.x, 1e-4);
        assertEquals(40f, recorder.begin.y, 1e-4);

        // With two pointers listed, lifting index 1 leaves a single finger, so the pinch ends.
        detector.onTouchEvent(view, event(pointer(MotionEvent.ACTION_POINTER_UP, 1), 0, 0, 0, 40));
        assertFalse(detector.isInProgress());
    }
}
