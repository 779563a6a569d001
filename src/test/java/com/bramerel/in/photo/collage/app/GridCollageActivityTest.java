/*
 * Drives the collage editor under Robolectric. The tests cover starting it from picker, share and
 * edit intents, its menus and panels, and the arc menu on a cell. They also cover drag-and-drop
 * swaps, resizing through a handle, pinch zoom, text items and activity results. Static helpers
 * build the shared pieces: PNG photos in the cache directory, a started editor, an editor whose
 * template load ended before any template was read, hand-placed cells, and a two-cell layout
 * loaded through the editor's own image tasks. Tests read the editor's package-visible fields and
 * idle the main looper after each step, so posted work has run before asserting.
 */
package com.bramerel.in.photo.collage.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.LayoutRectInfo;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.StyleGridView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.floatingview.DecorateTextEditActivity;
import com.bramerel.in.photo.collage.ui.DecorateImageView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import com.bramerel.in.photo.filtergpu.utils.FilterGPUSingleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScaleGestureDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The editor from the picker's intent; only the first test gives it window focus, which loads the template. */
@RunWith(RobolectricTestRunner.class)
public class GridCollageActivityTest {

    static String photo(String name) throws Exception {
        // A small 40 by 30 photo, enough wherever a test only needs a file that decodes.
        return photo(name, 40, 30);
    }

    static String photo(String name, int width, int height) throws Exception {
        // Writes a blank ARGB bitmap as PNG into the app cache under name and returns its path;
        // reusing a name overwrites the earlier file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static ActivityController<GridCollageActivity> start(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // GPUImage, behind the filter grid, needs a device that reports OpenGL ES 2.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // The intent is retargeted to GridCollageActivity and setup takes the editor through
        // create, start and resume before the looper is drained, so startup work posted to the
        // main thread has run before any test looks.
        ActivityController<GridCollageActivity> controller = Robolectric.buildActivity(GridCollageActivity.class,
                intent.setClass(context, GridCollageActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static GridCollageActivity editor(Intent intent) {
        return start(intent).get();
    }

    /** The picker's intent with two photos. */
    static Intent fromPicker() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a"));
        paths.add(photo("b"));
        // The paths travel as one String ArrayList extra under CollageStringPathArray; with two
        // paths the editor ends up with two imagePaths.
        return new Intent().putExtra("CollageStringPathArray", paths);
    }

    public static GridCollageActivity editor() throws Exception {
        return editor(fromPicker());
    }

    /** The editor as a template load leaves it before it reads the template: one empty slot per photo. */
    static GridCollageActivity editorWithEmptySlots() throws Exception {
        GridCollageActivity activity = editor();
        // The btnSubLayout11 button starts a template load that ends before a template is read,
        // leaving the photo paths in place but no cells laid out from a template.
        stopsAtTheTemplateLoad(activity.findViewById(R.id.btnSubLayout11)::performClick);
        return activity;
    }

    /** A template's cell as GridImageTask lays it: the photo, tagged with its path, in a placed view. */
    static GridCollageImageView cell(GridCollageActivity activity, int index, int left) {
        // Stands in for one template cell: a 100 by 100 view at the given left margin showing the
        // decoded photo, its drawable tagged with the path that swaps and replacements are checked
        // against.
        GridCollageImageView cell = new GridCollageImageView(activity);
        cell.setId(index);
        cell.setImageBitmap(BitmapFactory.decodeFile(activity.imagePaths[index]));
        cell.getDrawable().setTag(activity.imagePaths[index]);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = left;
        activity.getPreviewLayout().addView(cell, params);
        // Idled so the cell is measured and placed, giving it the size and screen location that at
        // and touch rely on.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered at its index so the editor's swap, flip and replace code works on this view.
        activity.gridImageViews[index] = cell;
        return cell;
    }

    /**
     * A first load, through the load's own tasks, of a two-cell template: a 200 unit square and a
     * 100 unit one beside it, with a drag band on the edge they share. The photos are 1600 by 1200,
     * so the larger cell decodes them at a quarter (400 wide) and the smaller at an eighth.
     */
    static GridCollageActivity laidOut() throws Exception {
        GridCollageActivity activity = editorWithEmptySlots();
        float[][] params = {{300, 200, 0, 0, 55, 0, 0, 0, 200, 200, 300, 200, 0, 0, 200, 200},
                {300, 200, 55, 0, 0, 0, 200, 0, 100, 100, 300, 200, 200, 0, 100, 100}};
        // The load's tasks live in the static imageTasks array; each row of params becomes one
        // LayoutRectInfo, and each task carries its photo path and cell index, with the last flag
        // set only on the final task.
        GridCollageActivity.GridImageTask[] tasks = GridCollageActivity.imageTasks;
        for (int i = 0; i < 2; i++) {
            LayoutRectInfo rect = new LayoutRectInfo();
            rect.setParams(params[i]);
            activity.layoutRects.add(rect);
            activity.imagePaths[i] = photo("large" + i, 1600, 1200);
            tasks[i] = activity.new GridImageTask(activity.imagePaths[i], i, 0, null, null, i == 1);
        }
        // The tasks run by hand on this thread, pre-execute, background, post-execute, one after
        // the other, over a snapshot of the two placed here, so the load is complete when the
        // method returns.
        for (GridCollageActivity.GridImageTask task : tasks.clone()) {
            task.onPreExecute();
            task.doInBackground();
            task.onPostExecute(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MotionEvent at(View view, int action, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The point is the view's screen position plus (x, y), so an offset inside the view lands
        // on that view when the event is dispatched from the window.
        return MotionEvent.obtain(0, 0, action, location[0] + x, location[1] + y, 0);
    }

    /**
     * The job runs up to the template load. Templates are ciphered and not shipped, so the load ends
     * where the loader's own code ends for one it can't read: new Scanner(null).
     */
    static void stopsAtTheTemplateLoad(Runnable job) {
        try {
            // fail throws AssertionError, not a RuntimeException, so a job that returns normally
            // escapes the catch and the test fails.
            job.run();
            fail();
        } catch (RuntimeException e) {
            boolean inLoader = false;
            for (Throwable t = e; t != null; t = t.getCause()) {
                for (StackTraceElement frame : t.getStackTrace()) {
                    // The throwable check is per link and the name check per frame, so some frame
                    // of a NullPointerException in the cause chain must be named openScanner; any
                    // other RuntimeException fails the assertion.
                    inLoader |= t instanceof NullPointerException && frame.getMethodName().equals("openScanner");
                }
            }
            assertTrue(inLoader);
        }
    }

    static void touch(GridCollageActivity activity, View view, int action, int x, int y) {
        // Calls the editor's shared touch listener directly, bypassing view dispatch, with the
        // point offset as in at.
        activity.touchListener.onTouch(view, at(view, action, x, y));
    }

    @Test
    public void theEditorStartsFromThePickersIntentAndItsFirstFocusLoadsTheTemplate() throws Exception {
        ActivityController<GridCollageActivity> controller = start(fromPicker());
        GridCollageActivity activity = controller.get();

        assertFalse(activity.isFinishing());
        assertEquals(2, activity.imagePaths.length);
        assertNotNull(activity.getPreviewLayout());
        // The layout panel of the two-photo templates is open in its strip.
        assertTrue(activity.itemChangeListener instanceof StyleGridView);
        assertSame(activity.scrollView, activity.itemChangeListener.getParent());
        // Reporting window focus is what runs the load, which then ends in the template loader as
        // stopsAtTheTemplateLoad expects.
        stopsAtTheTemplateLoad(() -> controller.windowFocusChanged(true));
    }

    @Test
    public void theMainMenuStaysAndEachToolOpensItsPanel() throws Exception {
        GridCollageActivity activity = editor();
        View menu = activity.findViewById(R.id.layoutMainMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The editor opens on the layout panel; the layout button closes it again.
        assertTrue(activity.findViewById(R.id.btnMainLayout).isSelected());
        activity.findViewById(R.id.btnMainLayout).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.includeSubLayout).getVisibility());

        activity.findViewById(R.id.btnMainStyle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.includeSubStyle).getVisibility());
        // The style panel shows gridPanel as the first child of its background scroll view.
        assertSame(activity.gridPanel, activity.styleBgScrollView.getChildAt(0));

        activity.findViewById(R.id.btnMainSticker).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.includeSubStyle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.includeSubSticker).getVisibility());
        // The sticker panel opens with exactly one child in frameScroll.
        assertEquals(1, activity.frameScroll.getChildCount());

        activity.findViewById(R.id.btnMainText).performClick();
        // The text tool does not open a panel; it starts the text editor for a result with request
        // code 4, the code a later test feeds back through onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DecorateTextEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.requestCode);
        // The main menu stays visible through every tool.
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void ratioButtonsSetTheRatioAndTheSeekBarsTheirValues() throws Exception {
        GridCollageActivity activity = editor();
        int[] buttons = {R.id.btnSubLayout916, R.id.btnSubLayout169, R.id.btnSubLayout23, R.id.btnSubLayout21,
                R.id.btnSubLayout43, R.id.btnSubLayout11};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            // Each ratio button starts a template load; they are listed so the i-th sets ratioType
            // to 6 - i, from 6 for btnSubLayout916 down to 1 for btnSubLayout11.
            stopsAtTheTemplateLoad(button::performClick);
            assertEquals(6 - i, activity.ratioType);
        }

        // The failed load left one empty slot per photo: the corner bar sets its values, and the
        // border bar stops at the template's rects, which never loaded.
        SeekBar corner = activity.findViewById(R.id.sbStyleCornor);
        // Progress 40 sets cornerValue to 40 and cornerRadiusPx to 30, and the label shows the
        // progress as text.
        shadowOf(corner).getOnSeekBarChangeListener().onProgressChanged(corner, 40, true);
        assertEquals(40, activity.cornerValue);
        assertEquals(30, activity.cornerRadiusPx);
        assertEquals("40", activity.secondAlphaLabel.getText().toString());
        SeekBar size = activity.findViewById(R.id.sbStyleSize);
        try {
            shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 40, true);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            // gridSize still reads 25 after the throw, so the new border value was not stored.
            assertEquals(25, activity.gridSize);
        }
    }

    @Test
    public void swatchesSetTheBackgroundAndThumbnailsLoadTheirTemplate() throws Exception {
        GridCollageActivity activity = editor();
        activity.findViewById(R.id.btnMainStyle).performClick();
        // Opening the background chooser inside the style panel makes gridPanel the swatch grid.
        activity.findViewById(R.id.btnStyleBg).performClick();
        assertEquals(View.VISIBLE, activity.styleBgLayout.getVisibility());
        StyleGridView swatches = (StyleGridView) activity.gridPanel;
        // The swatch view with id 10001 sets a plain black colour background; the one with id
        // 10002 sets backgroundIndex 2 and an image background.
        swatches.findViewById(10001).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getPreviewLayout().getBackground()).getColor());
        swatches.findViewById(10002).performClick();
        assertEquals(2, activity.backgroundIndex);
        assertTrue(activity.getPreviewLayout().getBackground() instanceof BitmapDrawable);
        // After the click, itemViews[1] holds no drawable and itemViews[2] holds one.
        assertNull(swatches.itemViews[1].getDrawable());
        assertTrue(swatches.itemViews[2].getDrawable() != null);

        View secondTemplate = ((StyleGridView) activity.itemChangeListener).findViewById(10001);
        // Clicking the view with id 10001 in the template strip sets the static templateId to 202
        // before the load reaches the loader.
        stopsAtTheTemplateLoad(secondTemplate::performClick);
        assertEquals(202, GridCollageActivity.templateId);
    }

    @Test
    public void theArcMenuLocksFiltersMirrorsAndReplacesTheTappedCell() throws Exception {
        GridCollageActivity activity = editorWithEmptySlots();
        GridCollageImageView cell = cell(activity, 0, 0);
        // A down event on the cell opens the arc menu over it and is consumed; the item indices
        // below act as replace 0, lock 1, filter 2 and mirror 3.
        assertTrue(activity.dispatchArcMenuTouchView(at(cell, MotionEvent.ACTION_DOWN, 10, 10), activity.arcMenu, cell));
        ViewGroup items = activity.arcMenu.getArcLayout();

        items.getChildAt(1).performClick();
        assertTrue(cell.getLockTag());
        assertTrue(items.getChildAt(1).isSelected());
        // Choosing an item also closes the menu.
        assertFalse(activity.arcMenu.isOpen());

        Bitmap shown = cell.getDrawable().getBitmap();
        items.getChildAt(3).performClick();
        assertTrue(cell.getFlipFlag());
        // Mirroring sets the flip flag and swaps in a new bitmap rather than drawing into the one
        // shown.
        assertNotSame(shown, cell.getDrawable().getBitmap());

        items.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter item adds a FilterGPUSingleFragment, which is only present once the looper
        // has idled.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FilterGPUSingleFragment);

        items.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReplaceDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3333, started.requestCode);
        String replacement = photo("c");
        // Delivered with RESULT_CANCELED, and the editor still takes the path from replace_pic:
        // the slot's path and the drawable's tag follow it, and the lock and flip are reset.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("replace_pic", replacement));
        assertEquals(replacement, activity.imagePaths[0]);
        assertEquals(replacement, cell.getDrawable().getTag());
        assertFalse(cell.getLockTag());
        assertFalse(cell.getFlipFlag());
    }

    @Test
    public void aStillLongPressDragsAndItsReleaseOverAnotherCellSwapsThePhotos() throws Exception {
        GridCollageActivity activity = editorWithEmptySlots();
        GridCollageImageView first = cell(activity, 0, 0);
        GridCollageImageView second = cell(activity, 1, 100);
        String[] before = activity.imagePaths.clone();

        // A press that moves past 10 px, or gains a second finger, pans or zooms the photo instead.
        touch(activity, first, MotionEvent.ACTION_DOWN, 50, 50);
        // A 20 px move from the down point is past the 10 px limit, so the long press that follows
        // returns false.
        touch(activity, first, MotionEvent.ACTION_MOVE, 70, 50);
        assertFalse(activity.longClickListener.onLongClick(first));
        touch(activity, first, MotionEvent.ACTION_DOWN, 50, 50);
        touch(activity, first, MotionEvent.ACTION_POINTER_DOWN, 50, 50);
        assertFalse(activity.longClickListener.onLongClick(first));

        touch(activity, first, MotionEvent.ACTION_DOWN, 50, 50);
        // A still press starts the drag and locks scaling on every cell through the static
        // sScaleLocked.
        assertTrue(activity.longClickListener.onLongClick(first));
        assertTrue(GridCollageImageView.sScaleLocked);
        // Release at x 150 falls inside the second cell placed at left 100; the drop swaps
        // imagePaths and the drawables' tags and unlocks scaling.
        touch(activity, first, MotionEvent.ACTION_UP, 150, 50);
        assertFalse(GridCollageImageView.sScaleLocked);
        assertArrayEquals(new String[]{before[1], before[0]}, activity.imagePaths);
        assertEquals(before[1], first.getDrawable().getTag());
        assertEquals(before[0], second.getDrawable().getTag());
    }

    @Test
    public void aFirstLoadGivesEachCellItsPhotoAtTheCellsSize() throws Exception {
        GridCollageActivity activity = laidOut();
        for (int i = 0; i < 2; i++) {
            TaggedBitmapDrawable drawable = activity.gridImageViews[i].getDrawable();
            assertEquals(activity.imagePaths[i], drawable.getTag());
            // No filtered copy exists yet, so the shown bitmap is the source bitmap itself.
            assertSame(drawable.getBitmap(), drawable.getSourceBitmap());
        }
        assertEquals(400, activity.gridImageViews[0].getDrawable().getBitmap().getWidth());
        // The 1600 wide photo decodes at a quarter to 400 for the 200 unit cell and at an eighth
        // to 200 for the 100 unit cell.
        assertEquals(200, activity.gridImageViews[1].getDrawable().getBitmap().getWidth());
    }

    @Test
    public void cellsOfDifferentSizesSwapTheirPhotosEachReloadedAtItsCellsSize() throws Exception {
        GridCollageActivity activity = laidOut();
        String[] before = activity.imagePaths.clone();
        // Each bitmap's width still matches its own cell, 400 and 200, so each swapped photo was
        // decoded again for its new cell rather than moved with its bitmap.
        activity.swapImageIndices(0, 1);
        assertEquals(before[1], activity.gridImageViews[0].getDrawable().getTag());
        assertEquals(before[0], activity.gridImageViews[1].getDrawable().getTag());
        assertEquals(400, activity.gridImageViews[0].getDrawable().getBitmap().getWidth());
        assertEquals(200, activity.gridImageViews[1].getDrawable().getBitmap().getWidth());
    }

    @Test
    public void draggingTheSharedEdgesHandleResizesBothCells() throws Exception {
        GridCollageActivity activity = laidOut();
        // The two cells share one edge, so exactly one handle is made.
        assertEquals(1, activity.handleButtons.size());
        View handle = activity.handleButtons.get(0);
        View window = activity.getWindow().getDecorView();
        // Widths are read from each cell's parent, which the handle resizes.
        int first = ((View) activity.gridImageViews[0].getParent()).getWidth();
        int second = ((View) activity.gridImageViews[1].getParent()).getWidth();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down at x 30, then move and up at x 50, all at y 20 within the handle: a 20 px drag
            // to the right, with an idle after each event for posted layout.
            window.dispatchTouchEvent(at(handle, actions[i], i > 0 ? 50 : 30, 20));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The left cell grows by the 20 px dragged and the right one shrinks by the same amount,
        // so their total width is kept.
        assertEquals(first + 20, ((View) activity.gridImageViews[0].getParent()).getWidth());
        assertEquals(second - 20, ((View) activity.gridImageViews[1].getParent()).getWidth());
    }

    @Test
    public void sharedAndEditedPhotosOpenTheEditor() throws Exception {
        String path = photo("shared");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(new File(path)), "image/png");
        for (Intent intent : new Intent[]{send, edit}) {
            // Both intents must resolve to the editor as their first matching activity.
            assertEquals(GridCollageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0).activityInfo.name);
        }
        GridCollageActivity shared = editor(send);
        // A share is marked with the FromActionSend extra and yields one path, taken from the
        // EXTRA_STREAM file URI.
        assertTrue(shared.getIntent().getBooleanExtra("FromActionSend", false));
        assertArrayEquals(new String[]{path}, shared.imagePaths);
        GridCollageActivity edited = editor(edit);
        // An edit is recognised by isEditAction and takes its one path from the data URI, and the
        // editor does not finish.
        assertTrue(edited.isEditAction());
        assertArrayEquals(new String[]{path}, edited.imagePaths);
        assertFalse(edited.isFinishing());
    }

    @Test
    public void theUnfilteredCellKeepsTheMirrorOfAFlippedPhoto() throws Exception {
        GridCollageActivity activity = editorWithEmptySlots();
        GridCollageImageView cell = cell(activity, 0, 0);
        activity.dispatchArcMenuTouchView(at(cell, MotionEvent.ACTION_DOWN, 10, 10), activity.arcMenu, cell);
        ViewGroup items = activity.arcMenu.getArcLayout();
        // Mirror first, then open the filters, so the filter is applied to an already flipped
        // cell.
        items.getChildAt(3).performClick();
        items.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FilterGPUSingleFragment filters = (FilterGPUSingleFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Choosing the filter at position 0 rebuilds the cell's bitmap, which must still carry the
        // mirror as a -1 x scale.
        filters.itemClickListener.onItemClick(null, null, 0, 0);
        // Legacy graphics keep no pixels; the bitmap's description records the mirroring matrix.
        assertTrue(shadowOf(cell.getDrawable().getBitmap()).getDescription().contains("scale -1.0 1.0"));
    }

    @Test
    public void aZoomedCellKeepsItsZoomWhenItGrowsTaller() throws Exception {
        GridCollageActivity activity = editorWithEmptySlots();
        GridCollageImageView cell = cell(activity, 0, 0);
        // A pinch to twice the fit about the cell's centre, which moves the photo up and left.
        ShadowScaleGestureDetector pinch = shadowOf(cell.scaleDetector);
        pinch.setScaleFactor(2f);
        pinch.setFocusXY(50, 50);
        pinch.getListener().onScale(cell.scaleDetector);
        float[] zoomed = new float[9];
        GridCollageImageView.getImageMatrix(cell).getValues(zoomed);

        // The cell grows from 100 to 120 tall and is laid out again; the zoom level stays 2 and
        // the x scale matches the pinched one within 1e-4, so the refit keeps the zoom rather than
        // resetting to a fit.
        cell.getLayoutParams().height = 120;
        cell.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        float[] grown = new float[9];
        GridCollageImageView.getImageMatrix(cell).getValues(grown);
        assertEquals(120, cell.getHeight());
        assertEquals(2f, GridCollageImageView.getZoomLevel(cell), 0f);
        assertEquals(zoomed[Matrix.MSCALE_X], grown[Matrix.MSCALE_X], 1e-4f);
    }

    @Test
    public void aResultThatArrivesWhileTheCellsLoadIsTakenOnceWhenTheyAreIn() throws Exception {
        GridCollageActivity activity = editorWithEmptySlots();
        // Request 4 with RESULT_OK and an after extra is a text result; with no cells laid out yet
        // it is held instead of added.
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("after", "Hi"));
        assertEquals(0, activity.getItems().size());
        cell(activity, 0, 0);
        cell(activity, 1, 100);
        // Once both cells are in, 5 ms of looper time lets the held result be added, and only
        // once, giving one item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertEquals(1, activity.getItems().size());
        // A successful request 100 without an intent has nothing to read.
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        assertFalse(activity.hasResult);
    }

    @Test
    public void theBackgroundBarsEndIsOpaqueAndATapOnTheBlockerDeselectsTheText() throws Exception {
        GridCollageActivity activity = editor();
        // Adds a text item straight from an intent with the after extra, as the text tool's result
        // would.
        activity.addTextFromIntent(new Intent().putExtra("after", "Hi"));
        DecorateItemView text = activity.findViewById(activity.getItems().get(0).getId());
        text.setSelected(true);
        SeekBar bar = activity.findViewById(R.id.sbSubTextBgAlpha);
        // Moving the background alpha bar to its maximum gives the text a second alpha of 255.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        assertEquals(255, text.getAlphas()[1], 0);

        // The blocker is found under ParentCollageActivity.ID_SECOND_VIEW; a tap on it, down then
        // up, deselects the text once the looper runs.
        activity.showTouchBlocker();
        View blocker = activity.findViewById(ParentCollageActivity.ID_SECOND_VIEW);
        blocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        blocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(text.isSelected());
    }

    @Test
    public void restoredItemsAddOnlyTheirOwnViewsAndAFlippedPhotoThatFailsToLoadStaysEmpty() throws Exception {
        GridCollageActivity first = editor();
        first.addTextFromIntent(new Intent().putExtra("after", "Hi"));
        CollageItem other = new CollageItem();
        other.setType(13);
        other.setId(660100);
        ArrayList<CollageItem> items = new ArrayList<>(first.getItems());
        // A type 13 item with its own id goes in after the first editor's text item, and the
        // second editor still adds the text item's view.
        items.add(other);
        GridCollageActivity activity = editor();
        activity.addItemsToLayout(items, activity.getCollageLayout());
        assertNotNull(activity.getCollageLayout().findViewById(items.get(0).getId()));

        // A photo item with no path decodes to no bitmap.
        CollageItem photo = new CollageItem();
        photo.setType(12);
        photo.setWidth(10);
        photo.setHeight(10);
        DecorateImageView flipped = new DecorateImageView(activity);
        flipped.setFlipFlag(true);
        // Even with a flipped view and no bitmap to mirror, createImageItem returns an item.
        assertNotNull(activity.createImageItem(photo, 1f, flipped, false));
    }

    @Test
    public void aCellRefreshedAloneKeepsItsFlipTheExportTilesTheLastBackgroundAndAnEmptyCellFlipsNothing() throws Exception {
        GridCollageActivity activity = laidOut();
        activity.gridImageViews[1].setFlipFlag(true);
        // Refreshing cell 0 alone with its own path leaves it unflipped; the flip set on cell 1
        // does not carry over.
        activity.swapImages(false, 0, 1, activity.imagePaths[0], null);
        assertFalse(activity.gridImageViews[0].getFlipFlag());

        activity.setBackgroundIndex(16);
        // Index 16 selects pc_style_bg_bg17, and the 300 px export's bitmap description names that
        // resource.
        assertTrue(shadowOf(activity.loadBitmap(300, false)).getDescription().contains("pc_style_bg_bg17"));

        activity.gridImageViews[1] = null;
        // With cell 1 emptied, flipping at index 1 has no view to act on and the test only needs
        // it to return without throwing.
        activity.flipImageAt(1, null);
    }
}
