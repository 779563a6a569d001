/*
 * Checks MyCollageActivity, which lists the collages saved in ParentCollageActivity.picturesDir,
 * against real files written into that folder. saveFolder points this test's external storage at
 * the folder's root and empties the folder. collage writes a small JPEG with a chosen modification
 * time. row idles the main looper so the list binds before a holder is fetched, and confirmDelete
 * taps a row's delete button and answers the dialog. The last test calls ImageLoader and
 * ImageUtils directly to check their sample sizes.
 */
package com.bramerel.collage.top.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bramerel.collage.top.edit.adapter.MyCollageAdapter;
import com.bramerel.in.photo.collage.ImageLoader;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.LoadedDrawable;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.ParentCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyCollageActivityTest {

    // picturesDir is fixed when ParentCollageActivity first loads, under the external storage of
    // the test running then; this test's external storage is set to that root, where the
    // FileProvider looks, and the folder is emptied of what other tests saved.
    private static File saveFolder() throws Exception {
        // FileProvider keeps the roots it has read in a static cache, and each test has storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so access is forced; clearing it makes the provider read its roots
        // again against the storage set below.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = ParentCollageActivity.picturesDir;
        // picturesDir sits two levels under the storage root, so its grandparent becomes the
        // external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // For a fresh storage the folder may not exist yet, and listFiles would then return null
        // and the loop would throw.
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        return dir;
    }

    /**
     * Writes a 40x30 JPEG into dir and sets its modification time in milliseconds; the rows' date
     * labels come from that time.
     */
    private static File collage(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Idling first lets pending layout and binding run; the holder is null for a position that is
     * not laid out.
     */
    private static MyCollageAdapter.ViewHolder row(MyCollageActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MyCollageAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void confirmDelete(MyCollageActivity activity, int position, int button) {
        row(activity, position).deleteView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_content), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button is a DialogInterface constant: BUTTON_NEGATIVE declines and BUTTON_POSITIVE
        // confirms.
        dialog.getButton(button).performClick();
        // Idling runs what the answer posted before the caller asserts on the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheSavedCollagesInReversedListingOrderSharesAndDeletesThem() throws Exception {
        File dir = saveFolder();
        // Two collages 86,400,000 ms apart, so each row's date label differs.
        collage(dir, "PCOLLAGE_older.jpg", 1614600000000L);  // Mar 1 2021, 12:00 UTC
        collage(dir, "PCOLLAGE_newer.jpg", 1614686400000L);  // Mar 2 2021, 12:00 UTC
        // The rows come in the reverse of the folder's own listing order, which is no date order.
        File first = dir.listFiles()[1];
        File second = dir.listFiles()[0];
        // Which file the listing put second decides which expected label belongs to row 0 and
        // which to row 1.
        boolean newerFirst = first.getName().equals("PCOLLAGE_newer.jpg");
        String firstDate = newerFirst ? " Mar 2 2021 " : " Mar 1 2021 ";
        String secondDate = newerFirst ? " Mar 1 2021 " : " Mar 2 2021 ";

        // The loading dialog is up before the list is laid out, and goes once the first image shows.
        ActivityController<MyCollageActivity> controller = Robolectric.buildActivity(MyCollageActivity.class).create().start().resume();
        MyCollageActivity activity = controller.get();
        assertTrue(activity.loadingDialog.isShowing());
        // visible() attaches the window and lays out the list, which binds the rows and starts
        // their image loads.
        controller.visible();
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(firstDate, row(activity, 0).dateView.getText().toString());
        assertEquals(secondDate, row(activity, 1).dateView.getText().toString());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        // Images load on other threads; each pass of the loop calls row, which idles the looper,
        // and the wait gives up after 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(row(activity, 0).image.getDrawable() instanceof LoadedDrawable) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(row(activity, 0).image.getDrawable() instanceof LoadedDrawable);
        assertFalse(activity.loadingDialog.isShowing());

        row(activity, 0).shareView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read-grant flag lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name at the end of the URI shows that row 0 holds first.
        assertEquals("content://com.bramerel.in.photo.collage.fileprovider/saved/" + first.getName(), shared.toString());

        // Declining keeps the file; confirming deletes it and the list shrinks.
        confirmDelete(activity, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        confirmDelete(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertTrue(second.exists());
        // The deleted row leaves the adapter, and the remaining file moves up to position 0.
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals(secondDate, row(activity, 0).dateView.getText().toString());

        confirmDelete(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        // With the last file gone, the list hides and the empty view shows.
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());

        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLoadingDialogIsOnlyForCollagesAndStaysWhileNoneHasShown() throws Exception {
        File dir = saveFolder();
        // The folder is empty here, so the empty view shows and the loading dialog is never
        // created.
        MyCollageActivity empty = Robolectric.buildActivity(MyCollageActivity.class).setup().get();
        assertEquals(View.GONE, empty.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertNull(empty.loadingDialog);

        // A file that does not decode keeps its placeholder, and the dialog stays.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "PCOLLAGE_broken.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageLoader.instance = null;  // a loader of this test's own, whose threads it can wait for
        MyCollageActivity activity = Robolectric.buildActivity(MyCollageActivity.class).setup().get();
        // Binding row 0 starts its load, which creates the shared loader read next.
        row(activity, 0);
        ImageLoader loader = ImageLoader.instance;
        // Clearing instance again keeps this shut-down loader from serving later code.
        ImageLoader.instance = null;
        // shutdown lets queued decodes finish but takes no new work; awaitTermination returns true
        // only once every loader thread has ended within 5 s.
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(5, TimeUnit.SECONDS));
        Drawable shown = row(activity, 0).image.getDrawable();
        // The shown drawable was still made from the placeholder resource.
        assertEquals(R.drawable.collage_null, shadowOf(shown).getCreatedFromResId());
        assertTrue(activity.loadingDialog.isShowing());
    }

    @Test
    public void theLoaderSamplesEachSideAgainstItsOwnRequestAndATallPhotoIsSampledDown() throws Exception {
        File wide = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(1600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // loadBitmapOf is called directly on this thread, so the loader's executor is shut down at
        // once.
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        loader.executor.shutdown();
        // For 1600x400 against 400x200, a sample of 4 would give a height of 100, under its
        // request, so the sample stays at 2 and the width is 800.
        loader.reqWidth = 400;
        loader.reqHeight = 200;
        // Halved: the height reaches its 200, the width stays above its 400.
        assertEquals(800, ImageLoader.loadBitmapOf(loader, wide.getPath(), ImageLoader.FROM_DISK_PRIMARY).getWidth());

        BitmapFactory.Options tall = new BitmapFactory.Options();
        tall.outWidth = 1000;
        tall.outHeight = 20000;
        // A 1000x20000 source against 1000x1000 is still sampled by 8, to 125x2500, though its
        // width already equals its request.
        assertEquals(8, ImageUtils.calculateInSampleSize(tall, 1000, 1000));
    }
}
