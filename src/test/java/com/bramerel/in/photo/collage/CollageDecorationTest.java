/*
 * Drives the collage editor's text and sticker tools through its real views under Robolectric.
 * editor() makes the AsyncTasks run inline and sets the editor's cell and text arrays to empty, so
 * results are applied at once instead of waiting. addText uses the same request-and-result
 * exchange that the text tool uses to add a text item. The tests then send touches, click panel
 * views and handles, and check two things: the item view and the CollageItem record the editor
 * keeps for it. Every step must leave the view and the record in agreement.
 */
package com.bramerel.in.photo.collage;

import static com.bramerel.in.photo.collage.MultiTouchDetectorTest.event;
import static com.bramerel.in.photo.collage.MultiTouchDetectorTest.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.bramerel.in.photo.collage.app.GridCollageActivity;
import com.bramerel.in.photo.collage.app.GridCollageActivityTest;
import com.bramerel.in.photo.collage.floatingview.DecorateTextEditActivity;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Text and stickers on the collage: the editor's tools, its item views and their handles. */
@RunWith(RobolectricTestRunner.class)
public class CollageDecorationTest {

    /** The editor from the picker's intent, with its (unloadable) template standing as loaded. */
    static GridCollageActivity editor() throws Exception {
        // The editor's AsyncTasks (sticker groups, a group's stickers) run at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override above comes first, so every AsyncTask the editor starts, during or
        // after its creation, runs on the calling thread.
        GridCollageActivity editor = GridCollageActivityTest.editor();
        // The template load (first focus) can't run here; with no layout loaded, isCollageMode is
        // false and onActivityResult replays every result until it is. Empty cell arrays stand
        // for a loaded layout.
        editor.gridImageViews = new GridCollageImageView[0];
        // An empty textViews array means the editor starts with no text views, so the view each
        // test adds is the only item.
        editor.textViews = new DecorateItemView[0];
        return editor;
    }

    /**
     * Clicks the main text tool and checks that it starts DecorateTextEditActivity with request
     * code 4. It then hands that request's result back directly, with the text under "after" and
     * viewId -1, and the result adds a new view.
     */
    static DecorateItemView addText(GridCollageActivity editor, String text) {
        editor.findViewById(R.id.layoutMainText).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DecorateTextEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.requestCode);
        editor.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("after", text).putExtra("viewId", -1));
        // Runs the main-looper work that the result posted, so the new child is in place before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the collage layout is the view just added, placed after the layout's first
        // child.
        return (DecorateItemView) editor.getCollageLayout().getChildAt(1);
    }

    /**
     * Sends the events to the view in the given order through dispatchTouchEvent, so the view's
     * own touch handling and its detector see the full sequence.
     */
    static void touch(DecorateItemView view, MotionEvent... events) {
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
        }
    }

    @Test
    public void textFromTheEditorIsAddedDraggedPinchedAndDeletedByItsHandle() throws Exception {
        GridCollageActivity editor = editor();
        FrameLayout layout = editor.getCollageLayout();
        DecorateItemView text = addText(editor, "Hello");

        assertEquals("Hello", text.getTextView().getText().toString());
        CollageItem item = editor.findItemById(text.getId());
        assertEquals("Hello", item.getText());
        assertTrue(text.isSelected());
        // Handles with ids 880004 and 880005 appear on the layout once the new text is selected;
        // later in this test, 880004 deletes the text.
        assertNotNull(layout.findViewById(880004));
        assertNotNull(layout.findViewById(880005));

        // One finger drags inside the preview; two pinch: span 50 -> 100, turned 90 degrees.
        touch(text, event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_MOVE, 130, 120),
                event(MotionEvent.ACTION_UP, 130, 120));
        // The drag from (100,100) to (130,120) moves the item by exactly (30,20), and the
        // CollageItem stores that translation.
        assertEquals(30f, item.getTranslationX(), 1e-3);
        assertEquals(20f, item.getTranslationY(), 1e-3);
        // The two fingers start 50 apart along x; the second finger then moves to (100,200). The
        // span grows from 50 to 100, which gives scale 2, and its direction turns from +x to +y,
        // which gives 90 degrees.
        touch(text, event(MotionEvent.ACTION_DOWN, 100, 100),
                event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 150, 100),
                event(MotionEvent.ACTION_MOVE, 100, 100, 100, 200),
                event(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 100, 100, 200),
                event(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(2f, item.getScaleX(), 1e-3);
        assertEquals(90f, item.getRotation(), 1e-3);
        // The translation follows the midpoint of the two fingers, which moves from (125,100) to
        // (100,150): that is -25 in x and +50 in y, added to the earlier (30,20).
        assertEquals(30f - 25f, item.getTranslationX(), 1e-3);
        assertEquals(20f + 50f, item.getTranslationY(), 1e-3);

        // A click on the 880004 handle removes three things together: the text view, the handle
        // itself, and the item in the editor's list.
        layout.findViewById(880004).performClick();
        assertNull(layout.findViewById(text.getId()));
        assertNull(layout.findViewById(880004));
        assertTrue(editor.getItems().isEmpty());
    }

    @Test
    public void theTextPanelStylesTheSelectedTextAndReopensItsEditor() throws Exception {
        GridCollageActivity editor = editor();
        DecorateItemView text = addText(editor, "Hello");
        CollageItem item = editor.findItemById(text.getId());

        // Colour choice 3 and right alignment must reach both the text view and its CollageItem;
        // the item is checked after both clicks.
        editor.findViewById(R.id.ivSubTextChooseColor3).performClick();
        assertEquals(0xFFDC56B0, text.getTextView().getCurrentTextColor());
        editor.findViewById(R.id.ivSubTextAlignRight).performClick();
        assertEquals(Gravity.TOP | Gravity.RIGHT, text.getTextView().getGravity());
        assertEquals(Gravity.TOP | Gravity.RIGHT, item.getGravity());
        assertEquals(0xFFDC56B0, item.getTextColor());
        // The text alpha bar, as a drag reports it.
        SeekBar alpha = editor.findViewById(R.id.sbSubTextColorAlpha);
        // Calls the listener directly with fromUser true; progress 40 gives alpha 0.4, which is
        // progress divided by 100.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 40, true);
        assertEquals(0.4f, text.getTextView().getAlpha(), 1e-6);

        // The keyboard button reopens the editor with request code 5, passing the current text and
        // this view's id. A result that carries the same id edits that view in place, so the item
        // count stays at 1.
        editor.findViewById(R.id.layoutSubTextKeyboard).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals("Hello", started.intent.getStringExtra("before"));
        assertEquals(text.getId(), started.intent.getIntExtra("viewId", 0));
        editor.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("after", "Bye").putExtra("viewId", text.getId()));
        assertEquals("Bye", text.getTextView().getText().toString());
        assertEquals("Bye", item.getText());
        assertEquals(1, editor.getItems().size());
    }

    @Test
    public void aGroupsStickersFillTheGridAndATapAddsOneToFifteenFlippable() throws Exception {
        GridCollageActivity editor = editor();
        FrameLayout layout = editor.getCollageLayout();
        editor.findViewById(R.id.layoutMainSticker).performClick();
        // Running the looper lets the sticker-group load finish, which fills editorPanel's ids,
        // images and paths.
        shadowOf(Looper.getMainLooper()).idle();
        SubStickerListView groups = editor.editorPanel;
        assertEquals("[null, st02092315010, st02092315009, st02092315005, st02092315007, st02092415001, null]",
                Arrays.toString(groups.ids));

        // Index 3 is the third named group, because index 0 of ids is null.
        groups.images[3].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView stickers = editor.findViewById(R.id.gvSubSticker);
        String first = (String) stickers.getAdapter().getItem(0);
        // Each sticker path lies under its group's path, so the first grid entry starts with that
        // group's path and a slash.
        assertTrue(first, first.startsWith(groups.paths[3] + "/"));

        // Fifteen taps on cell 0 add fifteen items without a toast. The sixteenth tap adds nothing
        // and shows the limit message, formatted with 15.
        for (int i = 0; i < 15; i++) {
            stickers.performItemClick(null, 0, 0);
        }
        assertEquals(15, editor.getItems().size());
        assertNull(ShadowToast.getLatestToast());
        stickers.performItemClick(null, 0, 0);
        assertEquals(15, editor.getItems().size());
        assertEquals(editor.getString(R.string.sticker_number_exceed, 15), ShadowToast.getTextOfLatestToast());

        DecorateItemView sticker = (DecorateItemView) layout.getChildAt(1);
        assertEquals(first, editor.findItemById(sticker.getId()).getImagePath());
        // Selecting the sticker makes the 880011 handle act on it; the click must set the flip
        // flag on both the image view and the item.
        editor.getEditController().setElementSelected(sticker.getId(), true);
        layout.findViewById(880011).performClick();
        assertTrue(sticker.getImageView().getFlipFlag());
        assertTrue(editor.findItemById(sticker.getId()).isFlipped());
    }

    @Test
    public void aTextTurnedVerticalIsMeasuredWithTheEmptyTextTheTurnLeaves() throws Exception {
        GridCollageActivity editor = editor();
        DecorateTextView textView = addText(editor, "Hello").getTextView();
        // As applyTextStyle turns a text vertical: the turn clears the text, then the caps follow.
        textView.setOrientationType(2);
        textView.setMaxHeight(1000);
        textView.setMaxWidth(1000);
        assertEquals("", textView.getText().toString());
        textView.measure(0, 0);
        assertEquals(textView.textWidth, textView.getMeasuredWidth());
    }

    @Test
    public void aStickerWhoseFileIsGoneFlipsToAnEmptyImage() throws Exception {
        // The decoder answers a missing file with null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GridCollageActivity editor = editor();
        DecorateImageView sticker = new DecorateImageView(editor);
        sticker.setImageDownloadPath(new File(editor.getCacheDir(), "gone.png").getPath());
        sticker.setFlipFlag(true);
        assertTrue(sticker.getFlipFlag());
        assertNull(((BitmapDrawable) sticker.getDrawable()).getBitmap());
    }

    @Test
    public void aQuickSecondTapResetsTheTurnAndALiftPastTheBottomRightSnapsToThatCorner() throws Exception {
        GridCollageActivity editor = editor();
        DecorateItemView text = addText(editor, "Hello");
        text.setRotation(45);
        // Taps 150 ms apart, as a user double taps.
        touch(text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0),
                MotionEvent.obtain(200, 200, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(200, 250, MotionEvent.ACTION_UP, 100, 100, 0));
        // A second tap soon after the first resets the 45-degree turn to 0.
        assertEquals(0f, text.getRotation(), 1e-3);

        // A text narrower and lower than the preview.
        text.setLayoutParams(new FrameLayout.LayoutParams(100, 40));
        // Running the looper lets a layout pass apply the 100x40 size before the view's width and
        // height are read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout preview = editor.getPreviewLayout();
        Rect bounds = new Rect();
        preview.getGlobalVisibleRect(bounds);
        // The lift lands 50 px past the preview's on-screen bottom-right corner, so the view snaps
        // until its right and bottom edges meet the preview's right and bottom.
        touch(text, MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, bounds.right + 50, bounds.bottom + 50, 0));
        assertEquals(preview.getRight() - text.getWidth(), text.getX(), 1e-3);
        assertEquals(preview.getBottom() - text.getHeight(), text.getY(), 1e-3);
    }

    @Test
    public void elementsRecordTheItemsTransformAndTheImagesOwnWidthAndHeight() throws Exception {
        GridCollageActivity editor = editor();
        DecorateItemView text = addText(editor, "Hello");
        text.setRotation(30);
        text.setScaleX(2);
        text.setScaleY(2);
        text.setTranslationX(15);
        text.setTranslationY(-5);
        // createTextElement copies rotation, scale and translation from the view into the new
        // CollageItem.
        CollageItem element = CollageElementUtil.createTextElement(text);
        assertEquals(30f, element.getRotation(), 1e-3);
        assertEquals(2f, element.getScaleX(), 1e-3);
        assertEquals(15f, element.getTranslationX(), 1e-3);
        assertEquals(-5f, element.getTranslationY(), 1e-3);

        DecorateItemView border = new DecorateItemView(editor, DecorateItemView.TYPE_BORDER, false, true);
        border.getImageView().setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ArrayList<CollageItem> items = new ArrayList<>(Arrays.asList(element));
        // With -1, the call appends a new element after the text, at index 1. Its width and height
        // come from the 40x30 bitmap, not from the view.
        CollageElementUtil.createOrUpdateImageElement(border, items, -1);
        assertEquals(40, items.get(1).getWidth());
        assertEquals(30, items.get(1).getHeight());
    }
}
