/*
 * Inflates the edit_page layout from the app's packaged resources and checks its etAddText field.
 * The field must be a DecorateEditText that hands a back key to its key-IME listener before the
 * input method sees it, without consuming the key.
 */
package com.bramerel.in.photo.collage.floatingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.bramerel.in.photo.collage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The build's pipeline: the app's R and its packaged layout. */
@RunWith(RobolectricTestRunner.class)
public class DecorateEditTextTest {

    @Test
    public void editPageInflatesTheTextFieldThatPassesKeysOnToItsListener() {
        Context context = RuntimeEnvironment.getApplication();
        // A null parent inflates the page on its own, since only the field is needed.
        View page = LayoutInflater.from(context).inflate(R.layout.edit_page, null);
        View field = page.findViewById(R.id.etAddText);
        assertTrue(field instanceof DecorateEditText);

        List<Integer> keys = new ArrayList<>();
        ((DecorateEditText) field).setKeyImeChangeListener((keyCode, event) -> keys.add(keyCode));
        // onKeyPreIme is called directly. It returns false, so the key goes on to normal handling,
        // and the listener records exactly one call with KEYCODE_BACK.
        boolean consumed = ((DecorateEditText) field).onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(consumed);
        assertEquals(List.of(KeyEvent.KEYCODE_BACK), keys);
    }
}
