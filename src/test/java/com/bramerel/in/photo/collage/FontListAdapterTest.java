/*
 * Checks that BitmapCache caches typefaces and that FontListAdapter finds fonts by name and back.
 * create() builds the adapter and keeps it as the instance that getInstance returns until
 * clearCache removes it. Name lookup ignores case and falls back to Typeface.DEFAULT, while an
 * unlisted typeface has no name. After BitmapCache.clear, the next getTypeface reads the asset
 * again and returns a different object.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The text panel's font list, built as the editor builds it from assets/fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontListAdapterTest {

    @Test
    public void fontsAreFoundByNameAndEachAssetIsReadOnceUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] files = context.getAssets().list("fonts");
        // The test assets hold exactly one font, and the list and lookups below depend on that.
        assertEquals("[DejaVuSerif.ttf]", Arrays.toString(files));
        Typeface serif = BitmapCache.getTypeface(context, "fonts/" + files[0]);
        // Building the same path another way returns the same cached object.
        assertSame(serif, BitmapCache.getTypeface(context, "fonts/DejaVuSerif.ttf"));

        ArrayList<Typeface> typefaces = new ArrayList<>(Arrays.asList(Typeface.DEFAULT, Typeface.DEFAULT_BOLD, serif));
        ArrayList<String> names = new ArrayList<>(Arrays.asList(
                context.getString(R.string.sub_text_font_default), "DEFAULT_BOLD", "DejaVuSerif"));
        FontListAdapter adapter = FontListAdapter.create(context, typefaces, names);

        assertSame(adapter, FontListAdapter.getInstance());
        // A lowercase name still finds "DejaVuSerif".
        assertSame(serif, FontListAdapter.getInstance().getTypeface("dejavuserif"));
        assertSame(Typeface.DEFAULT, adapter.getTypeface("Missing"));
        assertEquals("DejaVuSerif", adapter.getNameOfTypeface(serif));
        assertNull(adapter.getNameOfTypeface(Typeface.MONOSPACE));
        adapter.setSelectedPosition(2);
        TextView row = (TextView) adapter.getView(2, null, null);
        assertEquals("DejaVuSerif", row.getText().toString());
        assertSame(serif, row.getTypeface());
        // The selected row uses the font_list_selected colour along with its own typeface.
        assertEquals(context.getResources().getColor(R.color.font_list_selected), row.getCurrentTextColor());

        BitmapCache.clear();
        FontListAdapter.clearCache();
        assertNull(FontListAdapter.getInstance());
        // After clearing, the asset is read again, giving a new Typeface object.
        assertNotSame(serif, BitmapCache.getTypeface(context, "fonts/DejaVuSerif.ttf"));
    }
}
