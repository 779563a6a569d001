/*
 * Exercises the photo picker against a fake media provider holding three real JPEGs: two in a
 * Camera folder and one in a Shots folder, each with its own modification time. setUp registers
 * the provider, writes the photos, builds the picker and waits until both the recent tab and the
 * current folder list all three. The tests tap cells with tap, which clicks a photo and lets its
 * flight finish. They cover picking from both tabs, the nine-photo limit, a tap dropped
 * mid-flight, the results the collage editor returns, and a replace sheet opened over the editor.
 */
package com.bramerel.collage.top.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.adapter.AlbumAdapter;
import com.bramerel.collage.top.edit.fragment.AlbumFragment;
import com.bramerel.collage.top.edit.fragment.PhotoFragment;
import com.bramerel.in.photo.collage.MediaStoreProvider;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.GridCollageActivity;
import com.bramerel.in.photo.collage.app.ReplaceDialogActivity;
import com.bramerel.in.photo.collage.fragment.DialogAlbumFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PuzzlePickerNewActivityTest {

    /**
     * Paths of the three photos written in setUp.
     */
    private String a, b, c;
    private ActivityController<PuzzlePickerNewActivity> controller;
    private PuzzlePickerNewActivity picker;
    private PhotoFragment recent;
    private AlbumFragment album;

    /**
     * Writes a 40x30 JPEG under external storage; modifiedSeconds is multiplied by 1000 because
     * setLastModified takes milliseconds.
     */
    private static String photo(String path, long modifiedSeconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file.getPath();
    }

    /** Runs the main looper until the lists loaded on background threads have arrived. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 passes of a 10 ms sleep plus idling; the final call asserts the condition, so
        // a timeout fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Taps the photo of a grid or strip cell, or an album row, and lets a flight land. */
    private static void tap(RecyclerView list, int position) {
        ViewGroup cell = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        (list.getAdapter() instanceof AlbumAdapter ? cell : cell.getChildAt(0)).performClick();
        // 500 ms of looper time lets the flight finish, since a tap made during a flight is
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Before
    public void setUp() throws Exception {
        // MediaStoreProvider is registered under the media authority, so the picker's queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        a = photo("DCIM/Camera/a.jpg", 1_000_000);
        b = photo("DCIM/Camera/b.jpg", 2_000_000);
        // c is the newest at 3,000,000 s, then b, then a at 1,000,000 s; a and b share the Camera
        // folder.
        c = photo("Pictures/Shots/c.jpg", 3_000_000);
        controller = Robolectric.buildActivity(PuzzlePickerNewActivity.class).setup();
        picker = controller.get();
        // The recent tab is fragment 0 and the album tab fragment 1 in the fragment manager's
        // list.
        recent = (PhotoFragment) picker.getSupportFragmentManager().getFragments().get(0);
        album = (AlbumFragment) picker.getSupportFragmentManager().getFragments().get(1);
        // Both lists load off the main thread; the wait ends once each holds all three photos.
        await(() -> recent.allAdapter.getItemCount() == 3 && picker.currentFolder.getPhotos().size() == 3);
    }

    @Test
    public void photosPickedFromBothTabsFlyToTheStripAndStartTheCollageInPickOrder() throws Exception {
        assertEquals(2, picker.tabLayout.getTabCount());
        // Recent photos come newest first: c at position 0 and a at position 2.
        assertEquals(c, recent.allAdapter.pics.get(0).getDescription());
        assertEquals(a, recent.allAdapter.pics.get(2).getDescription());
        // Album row 1 is the Camera folder with its two photos.
        AlbumAdapter.ViewHolder row = (AlbumAdapter.ViewHolder) album.albumList.findViewHolderForAdapterPosition(1);
        assertEquals("Camera", row.nameView.getText().toString());
        assertEquals("2", row.countView.getText().toString());

        // With nothing picked, start only shows the minimum hint and opens no editor.
        picker.startButton.performClick();
        assertEquals(picker.getString(R.string.min_select_pic_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        tap(recent.allPicList, 0);
        tap(recent.allPicList, 2);
        // selectedPaths keeps the order of picking, not the order in the grid.
        assertEquals(Arrays.asList(c, a), picker.selectedPaths);
        // The counter reads picked count over the limit of 9.
        assertEquals("2/9", picker.selectCountText.getText().toString());

        // The Camera folder opens in the album tab, which takes its name, and back closes it.
        picker.viewPager.setCurrentItem(1);
        // Tapping a folder row swaps the album list to a photo adapter; picAdapter stays null
        // until those photos have loaded.
        tap(album.albumList, 1);
        await(() -> album.picAdapter != null);
        assertEquals(1, picker.tabLayout.getTabCount());
        assertEquals("Camera", picker.tabLayout.getTabAt(0).getText().toString());
        assertSame(album.picAdapter, album.albumList.getAdapter());
        assertEquals(2, album.picAdapter.getItemCount());
        // The path at position 1 is read before it is tapped, so the pick can be checked without
        // knowing the folder's order.
        String fromAlbum = album.picAdapter.pics.get(1).getDescription();
        tap(album.albumList, 1);
        // Back closes the folder: both tabs return, the album adapter comes back, and picks made
        // inside the folder are kept.
        picker.backButton.performClick();
        assertEquals(2, picker.tabLayout.getTabCount());
        assertSame(album.albumAdapter, album.albumList.getAdapter());
        assertEquals(Arrays.asList(c, a, fromAlbum), picker.selectedPaths);

        // A tapped strip photo leaves it.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing c, the first pick, leaves a and the album photo in their order, and the counter
        // drops back to 2/9.
        tap(picker.selectRecycler, 0);
        assertEquals(Arrays.asList(a, fromAlbum), picker.selectedPaths);
        assertEquals("2/9", picker.selectCountText.getText().toString());

        picker.startButton.performClick();
        // The editor is started for a result; its answer decides later whether the picker closes.
        ShadowActivity.IntentForResult collage = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(GridCollageActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(a, fromAlbum), collage.intent.getStringArrayListExtra("CollageStringPathArray"));
        assertEquals(0, collage.requestCode);

        // Nine at most: the tenth is refused with its hint.
        for (int i = 0; i < 8; i++) {
            // From two picks, eight more taps on position 1 fill up to nine after seven and the
            // eighth is refused, so one path can be picked more than once.
            tap(recent.allPicList, 1);
        }
        assertEquals(9, picker.selectedPaths.size());
        // No slot among the nine is an empty entry.
        assertFalse(picker.selectedPaths.contains(null));
        assertEquals("9/9", picker.selectCountText.getText().toString());
        assertEquals(picker.getString(R.string.max_select_pic_hint), ShadowToast.getTextOfLatestToast());

        picker.cancelButton.performClick();
        // Cancel clears both the strip's adapter and the picked paths.
        assertEquals(0, picker.selectAdapter.getItemCount());
        assertTrue(picker.selectedPaths.isEmpty());
        assertEquals("0/9", picker.selectCountText.getText().toString());

        // A collage left with its cancel closes the picker too.
        shadowOf(picker).receiveResult(collage.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED from the editor finishes the picker, while the next test shows that
        // RESULT_FIRST_USER does not.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aTapWhileAPhotoIsInFlightIsDroppedAndTheEditorsBackKeepsThePicker() {
        ViewGroup first = (ViewGroup) recent.allPicList.findViewHolderForAdapterPosition(0).itemView;
        // A plain click with no idling, so the flight is still running when the next tap comes.
        first.getChildAt(0).performClick();
        // A copy of the tapped cell flies, at the cell's size.
        assertNotNull(picker.flyImage.getDrawable());
        // The flying copy's layout width equals the tapped cell's width, which must be above zero,
        // so a laid-out cell was copied.
        assertEquals(first.getWidth(), picker.flyImage.getLayoutParams().width);
        assertTrue(first.getWidth() > 0);
        // tap idles only after its click, so this click lands mid-flight and its photo is never
        // added.
        tap(recent.allPicList, 1);
        assertEquals(Arrays.asList(c), picker.selectedPaths);

        picker.startButton.performClick();
        Intent collage = shadowOf(picker).getNextStartedActivity();
        // RESULT_FIRST_USER from the editor leaves the picker open with its picks unchanged.
        shadowOf(picker).receiveResult(collage, Activity.RESULT_FIRST_USER, null);
        assertFalse(picker.isFinishing());
        assertEquals(Arrays.asList(c), picker.selectedPaths);
    }

    @Test
    public void theReplaceSheetOverTheEditorLeavesThePickersOpenFolderAlone() throws Exception {
        picker.viewPager.setCurrentItem(1);
        // The Camera folder is opened in the picker's album tab before the picker is paused and
        // stopped, as when the editor covers it.
        tap(album.albumList, 1);
        await(() -> album.picAdapter != null);
        controller.pause().stop();

        ReplaceDialogActivity sheet = Robolectric.buildActivity(ReplaceDialogActivity.class).setup().get();
        DialogAlbumFragment sheetAlbums = null;
        // The sheet's album fragment is picked by its type from the sheet's fragments.
        for (Fragment fragment : sheet.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogAlbumFragment) {
                sheetAlbums = (DialogAlbumFragment) fragment;
            }
        }
        // Idling lets the sheet's album list load and bind before row 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        sheetAlbums.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 of the sheet's list is the Shots folder, whose name the sheet's tab takes.
        assertEquals("Shots", sheet.albumTab.getText().toString());
        sheet.closeImage.performClick();
        // Closing the sheet's folder brings back its album adapter.
        assertSame(sheetAlbums.albumAdapter, sheetAlbums.recyclerView.getAdapter());

        // The picker still has one tab named Camera and its folder adapter, so the sheet's folder
        // changes never reached it.
        assertEquals(1, picker.tabLayout.getTabCount());
        assertEquals("Camera", picker.tabLayout.getTabAt(0).getText().toString());
        assertSame(album.picAdapter, album.albumList.getAdapter());
    }
}
