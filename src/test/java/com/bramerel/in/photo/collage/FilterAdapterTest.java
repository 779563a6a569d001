/*
 * Checks the rows of FilterAdapter. Position 0 is the unfiltered original showing the placeholder
 * bitmap, position n names filter n-1, and the row at the selected position shows its marker.
 * Filtered previews come from FilterThumbTask on AsyncTask; here the executor throws those tasks
 * away, so a row shows only what getView sets. The second test finishes an outdated task by hand
 * after its row has been rebound, and checks that the result does not replace the newer icon.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.tvFilterName)).getText().toString();
    }

    private static int marker(View cell) {
        return cell.findViewById(R.id.ivFilterSelected).getVisibility();
    }

    @Test
    public void positionZeroIsTheOriginalAndPositionNIsFilterNMinusOne() {
        // The filtered previews render on the GPU; their tasks are left unrun here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Context context = RuntimeEnvironment.getApplication();
        Bitmap placeholder = Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888);
        // The third argument is the selected position. The row at 3 shows the marker, while row 0
        // has it INVISIBLE, which still takes up its space.
        FilterAdapter adapter = new FilterAdapter(context, placeholder, 3);

        // The count is one more than the filter list, for the original.
        assertEquals(FilterTypes.filters.length + 1, adapter.getCount());
        View original = adapter.getView(0, null, null);
        assertEquals(context.getString(R.string.sub_style_filter_default), name(original));
        ImageView icon = original.findViewById(R.id.ivFilterIcon);
        assertSame(placeholder, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, marker(original));

        View third = adapter.getView(3, null, null);
        // Position 3 shows filterNames[2], the one-step shift after the original.
        assertEquals(FilterTypes.filterNames[2], name(third));
        assertEquals(View.VISIBLE, marker(third));
        // The names line up with the filters that the positions apply.
        assertEquals("Sharpen", name(adapter.getView(1, null, null)));
        assertEquals("Blend", name(adapter.getView(FilterTypes.filters.length, null, null)));
    }

    @Test
    public void aPreviewFinishingAfterItsRowWasReboundLeavesTheRowsIcon() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Bitmap placeholder = Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888);
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(), placeholder, 0);
        View row = adapter.getView(1, null, null);
        ImageView icon = row.findViewById(R.id.ivFilterIcon);
        // A preview of the row's first binding, which ends only after the row shows the original.
        FilterAdapter.FilterThumbTask stale = adapter.new FilterThumbTask(0, icon);
        adapter.getView(0, row, null);
        stale.filteredBitmap = Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888);
        // onPostExecute runs on the test thread with a bitmap ready; the rebound icon must still
        // hold the placeholder.
        stale.onPostExecute(null);
        assertSame(placeholder, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }
}
