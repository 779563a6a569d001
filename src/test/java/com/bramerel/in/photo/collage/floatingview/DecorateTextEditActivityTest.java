/*
 * Starts DecorateTextEditActivity with a "before" text and a "viewId" extra and checks its two
 * exits. OK finishes with RESULT_OK and an intent holding the edited text under "after" and the
 * same viewId. Cancel finishes with RESULT_CANCELED and no result intent.
 */
package com.bramerel.in.photo.collage.floatingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.ParentCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecorateTextEditActivityTest {

    /**
     * bottomBar2 and bottomBar3 are static fields on ParentCollageActivity. They are set anew on
     * each call, before setup() runs the activity's onCreate.
     */
    static DecorateTextEditActivity start(String before, int viewId) {
        // The editor's bars, which the collage editor sets before it starts this one
        ParentCollageActivity.bottomBar2 = new LinearLayout(RuntimeEnvironment.getApplication());
        ParentCollageActivity.bottomBar3 = new LinearLayout(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorateTextEditActivity.class);
        intent.putExtra("before", before);
        intent.putExtra("viewId", viewId);
        // setup() runs create, start and resume, so the field already shows the "before" text when
        // the test reads it.
        return Robolectric.buildActivity(DecorateTextEditActivity.class, intent).setup().get();
    }

    @Test
    public void okReturnsTheEditedTextWithTheViewId() {
        DecorateTextEditActivity activity = start("Hello", 7);
        DecorateEditText field = activity.findViewById(R.id.etAddText);
        // The field is prefilled from the "before" extra.
        assertEquals("Hello", field.getText().toString());
        field.setText("Bye");
        activity.findViewById(R.id.ivOK).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Bye", result.getStringExtra("after"));
        // The default of 0 differs from 7, so a missing viewId extra would fail here.
        assertEquals(7, result.getIntExtra("viewId", 0));
    }

    @Test
    public void cancelReturnsNothing() {
        DecorateTextEditActivity activity = start("Hello", 7);
        activity.findViewById(R.id.ivCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
