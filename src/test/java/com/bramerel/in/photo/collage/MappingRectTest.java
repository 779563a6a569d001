/*
 * Checks how MappingRect groups cell edges for the drag handles. An edge takes a band around one
 * line, the ids of the cells that touch it, and a side that sets its axis. The test matches other
 * bands against that line, adds ids with and without a position, and reads back the leading id and
 * the axis.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The edge rules the drag handles rest on. */
@RunWith(RobolectricTestRunner.class)
public class MappingRectTest {

    @Test
    public void bandsOnOneEdgeLineShareARectAndTheLongestBandLeads() {
        // Two stacked cells left of x = 100 and one tall cell right of it.
        RectF topLeftRight = new RectF(96, 0, 104, 200);
        RectF bottomLeftRight = new RectF(96, 200, 104, 400);
        RectF tallLeft = new RectF(96, 0, 104, 400);
        RectF topLeftBottom = new RectF(0, 196, 100, 204);

        MappingRect edge = new MappingRect();
        edge.setRect(topLeftRight);
        edge.addImageId(0);
        edge.setSide(2);

        // Bands on the line x = 100 match whatever their length. A horizontal band, or one on x =
        // 200, does not.
        assertTrue(edge.matches(bottomLeftRight));
        assertTrue(edge.matches(tallLeft));
        assertFalse(edge.matches(topLeftBottom));
        assertFalse(edge.matches(new RectF(196, 0, 204, 200)));

        // Adding 1 a second time keeps a single entry, and addImageId(2, 0) puts 2 first, which
        // gives [2, 0, 1]. getImageIndex then returns the first id.
        edge.addImageId(1);
        edge.addImageId(1);
        edge.addImageId(2, 0);
        edge.setSide(0);
        assertEquals(List.of(2, 0, 1), edge.imageIds);
        assertEquals(2, edge.getImageIndex());
        assertEquals(MappingRect.AXIS_HORIZONTAL, edge.getAxis());
        // lengthOf gives the band's long extent, 400, which is the height of tallLeft.
        assertEquals(400f, MappingRect.lengthOf(tallLeft), 0f);

        edge.setSide(3);
        assertEquals(MappingRect.AXIS_VERTICAL, edge.getAxis());
    }
}
