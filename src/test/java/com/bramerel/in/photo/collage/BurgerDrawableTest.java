/*
 * Checks the drawer icon at three animation offsets by drawing it into a canvas that only records
 * rotations and lines. drawAt sets the offset on the same icon and then draws into a new canvas,
 * so each recording holds one frame and nothing from the frame before. At offset 0 the icon must
 * draw three level bars that share a left x. At offset 1 it must make a half turn, with both head
 * lines ending at the shaft's tip. At offset 2 it must make a full turn, with the bars back at
 * their first heights.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The drawer icon of the main screen while the drawer slides open and closed again. */
@RunWith(RobolectricTestRunner.class)
public class BurgerDrawableTest {

    /** Keeps the turn and the lines that the icon draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Adds up every rotate call, so two turns in one draw sum; for example, 180 and then 180
         * read as 360.
         */
        float degrees;
        final List<float[]> lines = new ArrayList<>();

        @Override
        public void rotate(float degrees) {
            this.degrees += degrees;
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Keeps lines in draw order; the arrow check takes the first line as the shaft and the
            // next two as the head.
            lines.add(new float[] {startX, startY, stopX, stopY});
        }
    }

    private RecordingCanvas drawAt(BurgerDrawable icon, float offset) {
        icon.setAnimationOffset(BurgerDrawable.AnimationState.BURGER_ARROW, offset);
        RecordingCanvas canvas = new RecordingCanvas();
        icon.draw(canvas);
        return canvas;
    }

    @Test
    public void barsTurnIntoAnArrowAndBackWhileTurningOneWay() {
        BurgerDrawable icon = new BurgerDrawable(RuntimeEnvironment.getApplication(), Color.WHITE,
                BurgerDrawable.Stroke.THIN);
        // Bounds at the intrinsic size give the drawable a nonzero area to lay its lines in before
        // the first draw.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        RecordingCanvas bars = drawAt(icon, 0);
        assertEquals(0, bars.degrees, 0);
        assertEquals(3, bars.lines.size());
        for (float[] line : bars.lines) {
            assertEquals("a level bar", line[1], line[3], 0.01f);
            // Every bar starts at the first bar's x, so the three bars line up on the left.
            assertEquals(bars.lines.get(0)[0], line[0], 0.01f);
        }

        RecordingCanvas arrow = drawAt(icon, 1);
        assertEquals(180, arrow.degrees, 0);
        float[] shaft = arrow.lines.get(0);
        // subList(1, 3) holds the second and third lines, the two strokes of the arrow head.
        for (float[] head : arrow.lines.subList(1, 3)) {
            assertEquals("the head meets the tip", shaft[2], head[2], 0.01f);
            assertEquals(shaft[3], head[3], 0.01f);
        }

        // Offset 2 goes on past the arrow to a full 360 turn rather than turning back to 0.
        RecordingCanvas closed = drawAt(icon, 2);
        assertEquals(360, closed.degrees, 0);
        for (int i = 0; i < 3; i++) {
            assertEquals(bars.lines.get(i)[1], closed.lines.get(i)[1], 0.01f);
        }
    }
}
