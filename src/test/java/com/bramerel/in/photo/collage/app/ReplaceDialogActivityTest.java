/*
 * Checks the photo-replacing sheet against image files written to Robolectric's shared storage.
 * MediaStoreProvider answers the sheet's media queries from those files, and the io-scheduler hook
 * makes the recent-photo query finish during the open, so each open followed by a main-looper idle
 * leaves both lists filled. The single test walks the folder list, opens a folder, goes back, and
 * then covers the three ways the sheet ends: a folder photo, a recent photo, and the cross. Each
 * result is read from the activity's shadow. setUp must run before any sheet opens, and tearDown
 * resets the hooks so later tests get the real schedulers.
 */
package com.bramerel.in.photo.collage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.adapter.AlbumAdapter;
import com.bramerel.collage.top.edit.adapter.AlbumPicAdapter;
import com.bramerel.collage.top.edit.adapter.AllPicAdapter;
import com.bramerel.in.photo.collage.MediaStoreProvider;
import com.bramerel.in.photo.collage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ReplaceDialogActivityTest {

    @Before
    public void setUp() {
        // Registers the provider under the authority "media", so the sheet's content queries for
        // media URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The recent page queries on the io scheduler; here it runs in place.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /**
     * Writes a three-byte file under shared storage, creating its folders; the provider lists
     * files by extension alone, so the bytes don't matter. modifiedSeconds is multiplied by 1000
     * because setLastModified takes milliseconds. The provider divides by 1000 again for its date
     * columns.
     */
    private File photo(String path, long modifiedSeconds) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /**
     * Tasks posted to the main looper run only when the test idles it, so each step that changes
     * what the lists show is followed by this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() creates, starts and resumes a new sheet. The idle then lets its lists fill before
     * anything is read.
     */
    private static ReplaceDialogActivity open() {
        ReplaceDialogActivity sheet = Robolectric.buildActivity(ReplaceDialogActivity.class).setup().get();
        idle();
        return sheet;
    }

    @Test
    public void theSheetListsFoldersAndRecentPhotosOpensAFolderGoesBackClosesAndReturnsTheTappedPath() throws IOException {
        // Two folders with one photo each. a.jpg is newer (2,000,000 s against 1,000,000 s), and
        // below, the recent list holds b.png at position 1.
        File camera = photo("DCIM/Camera/a.jpg", 2_000_000);
        File screen = photo("Pictures/Screens/b.png", 1_000_000);

        ReplaceDialogActivity sheet = open();
        RecyclerView albums = sheet.findViewById(R.id.pic_album_list);
        RecyclerView recent = sheet.findViewById(R.id.pic_all_rv);
        AlbumAdapter albumAdapter = (AlbumAdapter) albums.getAdapter();
        assertEquals(2, albumAdapter.getItemCount());
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals(2, recent.getAdapter().getItemCount());

        // Opening a folder shows its photos; the tab takes its name and the cross turns to back.
        albums.getChildAt(1).performClick();
        idle();
        assertEquals("Screens", sheet.albumTab.getText().toString());
        // Opening a folder swaps the adapter of the same album list to an AlbumPicAdapter instead
        // of showing another view. That is why going back is checked by adapter identity.
        AlbumPicAdapter folder = (AlbumPicAdapter) albums.getAdapter();
        assertEquals(1, folder.getItemCount());
        assertEquals(screen.getPath(), folder.pics.get(0).getDescription());
        // Robolectric records the resource a drawable was created from, so the swap of the cross
        // to the back icon is checked by resource id.
        assertEquals(R.drawable.dialog_replace_back, shadowOf(sheet.closeImage.getDrawable()).getCreatedFromResId());

        // Back returns to the folder list without closing the sheet.
        sheet.closeImage.performClick();
        idle();
        assertFalse(sheet.isFinishing());
        // The original AlbumAdapter instance is put back, not a rebuilt one.
        assertSame(albumAdapter, albums.getAdapter());
        assertEquals("ALBUM", sheet.albumTab.getText().toString());

        // A photo tapped in a folder ends the sheet with its path.
        albums.getChildAt(0).performClick();
        idle();
        ((AlbumPicAdapter.ViewHolder) albums.findViewHolderForAdapterPosition(0)).image.performClick();
        // The tap finishes the sheet at once, with no idle. The path arrives under "replace_pic"
        // while the result code stays RESULT_CANCELED, not RESULT_OK.
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
        assertEquals(camera.getPath(), shadowOf(sheet).getResultIntent().getStringExtra("replace_pic"));

        // So does one tapped among the recent photos.
        sheet = open();
        // A new activity is built here; the two files written above are still on storage, so the
        // recent list again holds both.
        recent = sheet.findViewById(R.id.pic_all_rv);
        ((AllPicAdapter.ViewHolder) recent.findViewHolderForAdapterPosition(1)).image.performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(screen.getPath(), shadowOf(sheet).getResultIntent().getStringExtra("replace_pic"));

        // On the folder list the cross closes the sheet with no photo.
        sheet = open();
        // With no folder open, the cross finishes the sheet without setting any result intent.
        sheet.closeImage.performClick();
        assertTrue(sheet.isFinishing());
        assertNull(shadowOf(sheet).getResultIntent());
    }
}
