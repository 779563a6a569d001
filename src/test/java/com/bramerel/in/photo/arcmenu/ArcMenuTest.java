/*
 * Builds an ArcMenu in a bare activity with four item icons, then checks showAt and collapse.
 * showAt gets x 5000 and y -300, and the arc layout is expected at x 400 and y 0. That brings both
 * inside the bounds given by the other arguments. Opening makes the arc layout visible, and
 * collapse clears its expanded flag.
 */
package com.bramerel.in.photo.arcmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bramerel.in.photo.collage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArcMenuTest {

    @Test
    public void theMenuOpensWithinItsBoundsAndCollapses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcMenu menu = new ArcMenu(activity, null);
        activity.setContentView(menu);
        ArcMenu.init(menu, new int[]{R.drawable.photo_collage_arcmenu_replace, R.drawable.photo_collage_arcmenu_lock,
                R.drawable.photo_collage_arcmenu_filters, R.drawable.photo_collage_arcmenu_mirror}, activity);
        menu.attach(activity);

        assertFalse(menu.isOpen());
        menu.showAt(5000f, -300f, 0f, 400f, 0f, 700f);
        assertTrue(menu.isOpen());
        assertEquals(View.VISIBLE, menu.getArcLayout().getVisibility());
        assertEquals(400f, menu.getArcLayout().getX(), 0f);
        assertEquals(0f, menu.getArcLayout().getY(), 0f);

        menu.collapse();
        assertFalse(menu.getArcLayout().expanded);
    }
}
