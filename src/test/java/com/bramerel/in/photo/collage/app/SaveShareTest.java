/*
 * Exercises saving and sharing of a two-photo collage in GridCollageActivity. editor prepares
 * shared storage, the media provider and the free space anew for each editor. Most tests call
 * saveImage directly on the test thread. The first test instead goes through the save button and
 * the editor's handlerThread, and it catches that thread's stop through the default
 * uncaught-exception handler. Outcomes are read from the files in picturesDir, the provider's
 * rows, shared preferences, toasts, the save screen's views and the intents the activity's shadow
 * records as started.
 */
package com.bramerel.in.photo.collage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bramerel.in.photo.collage.MediaStoreProvider;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.StyledDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Save and share in the editor, driven through GridCollageActivity with two photos. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * Returns a started editor whose free space is freeBytes. The block count passed to
     * registerStats is cast to int, so freeBytes / BLOCK_SIZE must stay below 2^31.
     */
    private GridCollageActivity editor(long freeBytes) throws Exception {
        // FileProvider keeps the roots it has read in a static cache, and each test has storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, hence setAccessible. Clearing it makes FileProvider read its roots
        // again against this test's storage, so share URIs resolve under the new Pictures folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As on a device, the public Pictures folder lies in shared storage.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Shared storage is set to the folder holding Pictures. The provider's scan therefore
        // walks the same tree that saved files land in, and the StatFs entry below applies to it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Total and free blocks are 0 and only the available count is set. Because 4 GiB saves
        // while 16 MiB is refused, the app's space check turns on the available count.
        ShadowStatFs.registerStats(pictures.getParentFile(), 0, 0, (int) (freeBytes / ShadowStatFs.BLOCK_SIZE));
        // picturesDir is static: each test gives the code's own default for its fresh storage.
        return GridCollageActivityTest.editor(GridCollageActivityTest.fromPicker()
                .putExtra("request_save_location", new File(pictures, ParentCollageActivity.folderName).getPath()));
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the view itself
     * included, or null. The dialog's list and button are reached this way without ids, and the
     * Button taken is the first one in tree order.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void saveButtonAsksTheSizeRemembersItAndOpensTheSaveScreen() throws Exception {
        // 1L << 32 is 4 GiB of available space, well above what a save needs.
        GridCollageActivity activity = editor(1L << 32);
        final Throwable[] stopped = new Throwable[1];
        // The saving thread is expected to die. The handler keeps its exception for the checks
        // below, and the finally block removes the handler again.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                stopped[0] = e;
            }
        });
        try {
            activity.findViewById(R.id.layoutSaveAll).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
            // A size never chosen before checks the first item.
            ListView sizes = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
            // No PREFER_PICTURE_RESOLUTION is stored yet in this test's preferences, so the first
            // item starts checked.
            assertEquals(0, sizes.getCheckedItemPosition());
            // Picks position 3 (the fourth size) with no item view. The check on preferences below
            // shows this is stored as 960.
            sizes.performItemClick(null, 3, 3);
            Button save = (Button) find(dialog.getWindow().getDecorView(), Button.class);
            assertEquals(activity.getString(R.string.saving_y), save.getText().toString());
            save.performClick();
            // Clicking the button dismisses the dialog. The lines below show it also stores the
            // size, shows the save screen with its hint and fills the share board with eight
            // targets.
            assertFalse(dialog.isShowing());

            assertEquals(960, activity.getSharedPreferences("SHARE_PREF", 0).getInt("PREFER_PICTURE_RESOLUTION", -1));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_save).getVisibility());
            assertEquals(activity.getString(R.string.saving_upper), activity.saveHint.getText().toString());
            assertEquals(8, ((GridView) activity.mainHolder.panel.container).getAdapter().getCount());
            // The collage is drawn from the template's cells, which only the template load (the
            // first window focus) reads: without them the saving thread stops in computeScale.
            activity.handlerThread.join(10000);
            // join waits at most ten seconds for the saving thread to end. The loop then looks
            // through the recorded exception's stack for a frame named computeScale.
            boolean inComputeScale = false;
            for (StackTraceElement frame : stopped[0].getStackTrace()) {
                inComputeScale |= frame.getMethodName().equals("computeScale");
            }
            assertTrue(stopped[0] instanceof IndexOutOfBoundsException && inComputeScale);
            // Next time the remembered size saves at once, without asking again.
            GridCollageActivity next = editor(1L << 32);
            next.findViewById(R.id.layoutSaveAll).performClick();
            next.handlerThread.join(10000);
            // The only dialog shown in this test is the first editor's size chooser: the second
            // click saved with the stored size and asked nothing.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertEquals(View.VISIBLE, next.findViewById(R.id.rl_save).getVisibility());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Saves the editor's collage view as the saving thread does, with no size, on this thread. */
    private String save(GridCollageActivity activity, String name) {
        // Returns the saved file's path, or null when the save is refused. Idling afterwards lets
        // anything saveImage posted to the main thread run before the caller checks the hint and
        // the toast.
        String path = activity.saveImage(activity.getPreviewLayout(), name, ParentCollageActivity.picturesDir, 0,
                ".jpg", Bitmap.CompressFormat.JPEG, new ArrayList<String>(), true);
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    @Test
    public void savedFileTakesTheFirstFreeNameAndIsTheOneShared() throws Exception {
        GridCollageActivity activity = editor(1L << 32);
        // picturesDir is static and was set from the request_save_location extra that editor
        // passed.
        File dir = ParentCollageActivity.picturesDir;

        // The first save takes the bare name. A second save with the same name adds "(2)" before
        // the extension, and that later file becomes currentFilePath.
        assertEquals(new File(dir, "PCOLLAGE_x.jpg").getPath(), save(activity, "PCOLLAGE_x"));
        assertEquals(new File(dir, "PCOLLAGE_x(2).jpg").getPath(), save(activity, "PCOLLAGE_x"));
        assertEquals(new File(dir, "PCOLLAGE_x(2).jpg").getPath(), activity.currentFilePath);
        // Both are JPEGs in the gallery.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "mime_type"}, "mime_type = ?", new String[]{"image/jpeg"}, null)) {
            // MediaStoreProvider keeps only rows whose mime_type equals image/jpeg, which it
            // derives from the .jpg extension. Two rows means both saved files exist under shared
            // storage.
            assertEquals(2, row.getCount());
        }
    }

    @Test
    public void saveIsRefusedWhenStorageIsShort() throws Exception {
        // 16L << 20 is 16 MiB of available space, which the save treats as too little.
        GridCollageActivity activity = editor(16L << 20);

        assertNull(save(activity, "PCOLLAGE_x"));
        // list() gives null when the folder was never created, counted here as zero files: a
        // refused save leaves nothing behind.
        assertEquals(0, ParentCollageActivity.picturesDir.list() == null ? 0 : ParentCollageActivity.picturesDir.list().length);
        assertEquals(activity.getString(R.string.storage_islimited), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.saved_fail_upper), activity.saveHint.getText().toString());
    }

    @Test
    public void boardSendsTheSavedJpegToTheInstalledAppOrTheChooser() throws Exception {
        GridCollageActivity activity = editor(1L << 32);
        // A ResolveInfo registered for ACTION_SEND with type image/jpeg makes the package manager
        // report the com.facebook.katana package as able to receive the image. Nothing is
        // registered for Twitter.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), facebook);
        // The save screen opens with the board, then the file is written.
        activity.beginSave();
        save(activity, "PCOLLAGE_x");
        GridView board = (GridView) activity.mainHolder.panel.container;
        // Two rows of four targets, each with its label and icon.
        assertEquals(2 * activity.getResources().getDimensionPixelSize(R.dimen.sharelayout_item_height),
                board.getLayoutParams().height);
        // The labels follow adapter positions, so position 1 below is the Facebook target and
        // position 4 the Twitter one.
        String[] labels = {"Instagram", "Facebook", "WhatsApp", "Moments", "Twitter", "LINE", "Pinterest", "More"};
        assertEquals(labels.length, board.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            // A null convertView makes the adapter build a new item each time, and the click below
            // is made on such a new item view.
            View target = board.getAdapter().getView(i, null, board);
            assertEquals(labels[i], ((TextView) target.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).getText().toString());
            assertNotNull(((ImageView) target.findViewById(R.id.umeng_socialize_shareboard_image)).getDrawable());
        }

        board.getAdapter().getView(1, null, board).performClick();
        // With the receiving package installed, the share is an explicit ACTION_SEND started for a
        // result. It carries a content URI from the app's FileProvider authority whose last
        // segment is the saved file's name.
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bramerel.in.photo.collage.fileprovider", uri.getAuthority());
        assertEquals("PCOLLAGE_x.jpg", uri.getLastPathSegment());

        // No Twitter app: the chooser, and the hint names it.
        board.getAdapter().getView(4, null, board).performClick();
        // Without an installed app, the share goes through a plain startActivity of a chooser
        // wrapping the same URI, and a toast mentions twitter.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("twitter"));
    }
}
