/*
 * Drives one collage editing screen from launch to export. onCreate takes the image paths from an
 * intent (a path list capped at nine, a re-edit intent or a draft bundle) or from saved state, and
 * keeps them in imagePaths and originalReturnIds; the grid cells live in gridImageViews, and
 * floating text and sticker views are rebuilt from CollageItem records once the window gains
 * focus. A long press on a grid cell arms a drag that swaps two cells on release, while the main
 * menu toggles the layout, text and sticker panels through setPanelVisibility and
 * setBottomBarVisible. Saving renders and writes a JPEG on a background HandlerThread and reports
 * back through CollageHandler messages (1 gc, 3 done, 4, 5 and 7 failures), while beginSave
 * animates a snapshot into the share board. Activity results that arrive while the subclass is not
 * in collage mode are queued in pendingMessages and replayed later as message 2.
 */
package com.bramerel.in.photo.collage.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bramerel.in.photo.arcmenu.ArcMenu;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.ActivityStatsHelper;
import com.bramerel.in.photo.collage.AppLogger;
import com.bramerel.in.photo.collage.BitmapCache;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageExporter;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.CollageLayoutInfo;
import com.bramerel.in.photo.collage.FilterAdapter;
import com.bramerel.in.photo.collage.ColorChangeListener;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.EffectAdapter;
import com.bramerel.in.photo.collage.FileUtils;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.PanelHolder;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.RateHelper;
import com.bramerel.in.photo.collage.AssetsUtil;
import com.bramerel.in.photo.collage.DensityUtil;
import com.bramerel.in.photo.collage.StyledDialog;
import com.bramerel.in.photo.collage.ShareContent;
import com.bramerel.in.photo.collage.ShareImage;
import com.bramerel.in.photo.collage.ShareItem;
import com.bramerel.in.photo.collage.StateWriter;
import com.bramerel.in.photo.collage.PreloadedStickerGroup;
import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.TextStyleManager;
import com.bramerel.in.photo.collage.floatingview.DecorateTextEditActivity;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import com.dd.CircularProgressButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;

/**
 * Shared abstract base for the collage editor screens. It holds the editor's view references and
 * its editing and selection state, handles clicks, gestures and sharing, and wires the shared
 * grid, text-decoration, save and preview-transition logic to the listener interfaces it
 * implements. Subclasses supply the layout id, which also decides which tip counter is updated,
 * and the content layout.
 *
 * It keeps the grid images, the floating decorate views and their image paths. The floating text
 * and sticker items live in collageItems: their views are rebuilt from saved Bundle state and
 * rescaled to the current canvas, and the items are saved to a StateWriter or a Bundle. The
 * listeners for font, color, alpha and text background edits write each change both to the live
 * views and to the stored collage elements.
 */
public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener, SubStickerListView.CellClickListener, GridCell.ImageSelectionListener, CollageActionListener, ActionListener, CollageHandler.OnGestureListener {

    /**
     * Full-size view that addArcLockView puts into lock_by_arc_view with id 880001 while the arc
     * menu is open. A tap anywhere on it closes the menu, and closeArcMenu then finds it by that
     * id and removes it.
     */
    public static class ArcLockView extends View {
        public ArcLockView(ParentCollageActivity context) {
            super(context);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // getContext is the activity that built the view, so the cast holds.
                    // closeArcMenu both collapses the menu and removes this view.
                    closeArcMenu((ParentCollageActivity) getContext());
                }
            });
        }
    }

    /**
     * Covers the content layout while the save transition plays. showTouchBlocker adds it with
     * ID_SECOND_VIEW when animateTransition starts, and the end of animateOutToPreview removes it
     * through hideTouchBlocker. A tap on it clears the floating-item selection.
     */
    public static class TouchBlockerView extends View {
        public TouchBlockerView(ParentCollageActivity context) {
            super(context);
            setOnTouchListener(new OnTouchListener() {
                @Override public boolean onTouch(final View view, final MotionEvent e) {
                    // Returning false leaves every touch to the clickable blocker itself, which
                    // consumes it, so views under it receive none and a tap reaches onClick.
                    return false;
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clear is posted, so it runs on a later turn of the main looper after
                    // this click has been fully dispatched, not inside the click callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            final ParentCollageActivity m = (ParentCollageActivity) getContext();
                            if(m!=null) {
                                m.getEditController().clearSelection();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Added by showDismissOverlay over the preview layout with ARC_VIEW_ID. Besides itself, it
     * gives the toolbar and the bottom layout the same clear-selection listener, so a tap on any
     * of the three deselects the current floating item.
     */
    public static class ChromeDismissView extends View {
        public ChromeDismissView(ParentCollageActivity activity) {
            super(activity);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ParentCollageActivity a = (ParentCollageActivity) ChromeDismissView.this.getContext();
                            if (a != null) {
                                a.getEditController().clearSelection();
                            }
                        }
                    });
                }
            };
            setOnClickListener(listener);
            // These two listeners stay in place until hideDismissOverlay removes the view and sets
            // both back to null.
            activity.findViewById(R.id.toolbar).setOnClickListener(listener);
            activity.findViewById(R.id.bottom_layout).setOnClickListener(listener);
        }
    }

    /**
     * Maps a spinner position to the value stored at that position of picture_resolution_list; for
     * example, position 2 stores the third entry of that array.
     */
    public class PictureResolutionListener implements AdapterView.OnItemSelectedListener {
        public int selectedResolution = 0;

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int item, long n) {
            this.selectedResolution = ParentCollageActivity.this.getResources().getIntArray(R.array.picture_resolution_list)[item];
        }
    }

    /**
     * Only remembers the last picked position; until onItemSelected runs, selectedPosition stays
     * 0.
     */
    public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public int selectedPosition = 0;
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            this.selectedPosition = position;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * A view that, like the toolbar and the bottom layout, clears the current selection when clicked.
     */
    public static class ClearSelectionView extends View {
        /**
         * Wires one listener to this view, the toolbar and bottom_layout. The clear is posted to
         * the main looper so it runs after the click dispatch has finished.
         */
        public ClearSelectionView(ParentCollageActivity activity) {
            super(activity);
            View.OnClickListener clearListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ParentCollageActivity context = (ParentCollageActivity) ClearSelectionView.this.getContext();
                            if (context != null) {
                                context.getEditController().clearSelection();
                            }
                        }
                    });
                }
            };
            setOnClickListener(clearListener);
            activity.findViewById(R.id.toolbar).setOnClickListener(clearListener);
            activity.findViewById(R.id.bottom_layout).setOnClickListener(clearListener);
        }
    }

    /**
     * A tap collapses the arc menu and removes its lock view, the same way ArcLockView does.
     */
    public static class TouchOverlayView extends View {
        public TouchOverlayView(ParentCollageActivity activity) {
            super(activity);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentCollageActivity.closeArcMenu((ParentCollageActivity) TouchOverlayView.this.getContext());
                }
            });
        }
    }

    /**
     * Drives the drag-to-swap gesture on grid cells together with DragLongClickListener. DOWN
     * records where the finger landed and which cell it hit. A long press arms the drag by setting
     * GridCollageImageView.sScaleLocked. MOVE then slides the thumbnail rectangle with the finger
     * and frames the cell under it, and UP swaps the pressed cell with the one under the finger.
     * Almost every branch returns false so the touched view still handles the event itself, which
     * is what lets its long-click detection fire.
     */
    public class DragTouchListener implements View.OnTouchListener {
        public boolean moved;
        /**
         * Sum of the raw deltas since the drag was armed; added to the down point to place the
         * thumbnail.
         */
        public float totalDx = 0, totalDy = 0;
        /**
         * Raw screen position of the previous event, used for both the 10 px move test and the
         * per-event delta.
         */
        public float[] lastPoint = new float[2];
        public float dx = 0, dy = 0;
        /**
         * Index of the cell under the finger during a locked move, or -1.
         */
        public int touchedIndex = -1;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While inProgress is set, the event is consumed here, so the view never sees it.
            if (inProgress)
                return true;
            // Masking drops the pointer index bits, so a second finger reports ACTION_POINTER_DOWN
            // whichever pointer it is.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw screen coordinates, because the thumbnail rectangle is placed in screen
                    // space less the action bar height.
                    touchDownLocation[0] = (int) (event.getRawX());
                    touchDownLocation[1] = (int) (event.getRawY());

                    lastPoint[0] = event.getRawX();
                    lastPoint[1] = event.getRawY();
                    // Each new gesture starts with zeroed deltas and cleared crop and resize
                    // flags, so values left from the previous gesture cannot block the long press.
                    dx = dy = 0;
                    totalDx = totalDy = 0;
                    touchedIndex = -1;
                    isCropping = false;
                    isResizing = false;
                    // -1 when the touched view is not one of gridImageViews; the long press then
                    // shows no thumbnail.
                    lastTarget = indexOfImageView(view);
                    if (view instanceof GridCollageImageView) {
                        // bottomBar3 is INVISIBLE while the text tool bar replaces the main menu.
                        // Touching a grid cell then restores the main menu and sets isDirty, which
                        // makes this gesture's ACTION_UP return early, so the touch only closes
                        // the text tools.
                        if (bottomBar3.getVisibility() == View.INVISIBLE) {
                            setBottomBarVisible(false);
                            setDirty(ParentCollageActivity.this, true);
                        }
                        if (GridCollageImageView.sScaleLocked) {
                        }
                    }
                    // Returning false lets the cell receive DOWN too, which it needs for its own
                    // click and long-click handling.
                    return false;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger means a pinch on the cell; DragLongClickListener refuses to
                    // arm a drag while isResizing is set.
                    isResizing = true;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Before the drag is armed, lastPoint still holds the down point, so this
                    // tests total travel. Down at (100,200) and a move to (105,212) gives a dy of
                    // 12, more than 10, and the long press is then refused.
                    isCropping = Math.abs(lastPoint[0] - event.getRawX()) > 10 ||
                            Math.abs(lastPoint[1] - event.getRawY()) > 10;
                    // Only an armed drag moves the thumbnail; otherwise the move is left to the
                    // cell.
                    if (GridCollageImageView.sScaleLocked) {
                        moved = true;
                        dx = event.getRawX() - lastPoint[0];
                        dy = event.getRawY() - lastPoint[1];
                        totalDx += dx;
                        totalDy += dy;
                        lastPoint[0] = event.getRawX();
                        lastPoint[1] = event.getRawY();
                        if (clipBounds != null) {
                            // The thumbnail is two thirds of the cell's width and height, centred
                            // on the down point, shifted by the total delta and then lifted by
                            // selectedIndex, the action bar height. For a 300x300 cell, a down
                            // point of (400,500), totalDx 50, totalDy 0 and selectedIndex 56, the
                            // rect is (350,344)-(550,544).
                            int left = touchDownLocation[0] - (view.getWidth() / 3) + (int) (totalDx);
                            int top = touchDownLocation[1] - (view.getHeight() / 3) + (int) (totalDy) - selectedIndex;
                            int right = touchDownLocation[0] + (view.getWidth() / 3) + (int) (totalDx);
                            int bottom = touchDownLocation[1] + (view.getHeight() / 3) + (int) (totalDy) - selectedIndex;
                            clipBounds.set(left, top, right, bottom);
                        }

                        dragView.setThumbnailRect(clipBounds);
                        // When the finger is over a cell, that cell's on-screen rectangle, lifted
                        // by the same action bar offset, becomes the drop frame. Over no cell, the
                        // frame keeps its last value.
                        touchedIndex = findTouchedImage(event);
                        if (touchedIndex != -1) {
                            gridImageViews[touchedIndex].getGlobalVisibleRect(dragBounds);
                            dragBounds.top -= selectedIndex;
                            dragBounds.bottom -= selectedIndex;
                        }
                        dragView.setFrameRect(dragBounds);
                        dragView.postInvalidate();
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    if (view instanceof GridCollageImageView) {
                        // isDirty was set on DOWN when that touch closed the text tools; the flag
                        // is cleared and the release does nothing else.
                        if (isDirty(ParentCollageActivity.this)) {
                            setDirty(ParentCollageActivity.this, false);
                            return false;
                        }
                        if (!isCropping && !GridCollageImageView.sScaleLocked)
                            isDirty(ParentCollageActivity.this);
                        if (GridCollageImageView.sScaleLocked) {
                            // The cell under the finger at release is the drop target; it is -1
                            // when the finger is outside every cell.
                            hoverIndex = findTouchedImage(event);
                            if (clipBounds == null)
                                clipBounds = new Rect();
                            if (clipBounds != null)
                                clipBounds.setEmpty();
                            if (dragBounds != null)
                                dragBounds.setEmpty();
                            if (dragView != null) {
                                dragView.postInvalidate();
                                dragView.setVisibility(View.GONE);
                                dragView.recycleThumbnail();
                            }
                            // swapImageIndices ignores -1 on either side and equal indices, so
                            // dropping outside the grid or back on the same cell keeps the order.
                            swapImageIndices(lastTarget, hoverIndex);
                            // Message 1 makes handleMessage run System.gc after the swap has
                            // loaded new bitmaps.
                            handler.sendEmptyMessage(1);
                            dragView.recycleThumbnail();
                            dragBounds.setEmpty();
                            clipBounds.setEmpty();
                            dragView.setVisibility(View.GONE);
                            lastTarget = -1;
                            hoverIndex = -1;
                            isCropping = false;
                            // sScaleLocked is static and shared by all cells, so it must be
                            // cleared here, or the next gesture on any cell would start as a drag.
                            GridCollageImageView.sScaleLocked = false;
                            return false;
                        }
                    }
                    // an ended gesture resets the drag state like a cancelled one
                case MotionEvent.ACTION_CANCEL:
                    lastTarget = -1;
                    hoverIndex = -1;
                    isCropping = false;
                    GridCollageImageView.sScaleLocked = false;
                    dragView.setVisibility(View.GONE);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Arms the drag on a long press. Any selected floating item is deselected first. The drag
     * starts only if the finger has not moved more than 10 px and no second finger is down. The
     * thumbnail rect gets the same geometry as in DragTouchListener's move, and returning true
     * consumes the long press so no click follows.
     */
    public class DragLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            if (findSelectedViewId(getItems()) != -1) {
                getEditController().clearSelection();
            }
            if (!isCropping && !isResizing) {
                // Both rects are created on first use and reused across gestures.
                if (clipBounds == null) {
                    clipBounds = new Rect();
                }
                if (dragBounds == null) {
                    dragBounds = new Rect();
                }
                // The frame rect starts from the previous thumbnail rect, lifted by the action bar
                // height, before the thumbnail is recomputed for this press.
                dragBounds.set(clipBounds);
                dragBounds.top -= selectedIndex;
                dragBounds.bottom -= selectedIndex;
                int left = touchDownLocation[0] - view.getWidth() / 3;
                int top = touchDownLocation[1] - view.getHeight() / 3;
                int right = touchDownLocation[0] + view.getWidth() / 3;
                int bottom = touchDownLocation[1] + view.getHeight() / 3;
                clipBounds.set(left, top, right, bottom);
                clipBounds.top -= selectedIndex;
                clipBounds.bottom -= selectedIndex;
                // The cell snapshot is shown only when the press began on a grid cell.
                if (dragView != null && lastTarget != -1) {
                    // The cell's rebuilt drawing cache becomes the image that follows the finger.
                    Bitmap bitmap = captureViewBitmap(view);
                    dragView.setThumbnailRect(clipBounds);
                    dragView.setFrameRect(dragBounds);
                    dragView.setThumbnail(bitmap);
                    dragView.setVisibility(View.VISIBLE);
                    dragView.postInvalidate();
                }
                // Arming applies to every cell; DragTouchListener's MOVE and UP branches act only
                // while this flag is set.
                GridCollageImageView.sScaleLocked = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Lists the image files for one sticker page off the UI thread and binds them to the sticker
     * grid. index is the path type: 1 lists an asset folder, 2 a folder on storage, and 3 only
     * hides the panel's second cell and yields null. The page's progress bar is visible while the
     * task runs.
     */
    public class LoadImagesTask extends AsyncTask<Integer, String, ArrayList<String>> {
        public String path = "";
        public ProgressBar progressBar = null;
        public boolean needsRefresh = false;
        public int index = -1;

        public LoadImagesTask(String path, int index, ProgressBar progressBar) {
            this.path = path;
            this.index = index;
            this.progressBar = progressBar;
        }

        @Override
        public ArrayList<String> doInBackground(Integer... integers) {
            // A task cancelled before it starts skips the listing.
            if (isCancelled())
                return null;
            return loadPathsForType(index, path);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(ArrayList<String> paths) {
            progressBar.setVisibility(View.GONE);
            // A null list, from an empty path, a missing folder, an asset error or type 3, leaves
            // the grid and its adapter as they were.
            if (paths != null) {
                if (isCancelled()) {
                    return;
                }
                // An existing adapter is refilled in place; otherwise one is created and stored as
                // effectAdapter.
                if (getPathAdapter(ParentCollageActivity.this) != null) {
                    getPathAdapter(ParentCollageActivity.this).clear();
                    getPathAdapter(ParentCollageActivity.this).setData(ParentCollageActivity.this, paths, index);
                } else {
                    setPathAdapter(ParentCollageActivity.this, new EffectAdapter(ParentCollageActivity.this, paths, index));
                }
                getPathAdapter(ParentCollageActivity.this).setNeedsRefresh(needsRefresh);
                // The adapter and both listeners are set again on every load.
                getGridView(ParentCollageActivity.this).setAdapter(getPathAdapter(ParentCollageActivity.this));
                getGridView(ParentCollageActivity.this).setOnItemClickListener(getItemClickListener(ParentCollageActivity.this));
                getGridView(ParentCollageActivity.this).setOnItemLongClickListener(getItemLongClickListener(ParentCollageActivity.this));
            }
            super.onPostExecute(paths);
        }

        /**
         * The refresh flag is kept only for type 3 pages; for any other type it is forced to
         * false.
         */
        public void setNeedsRefresh(boolean flag) {
            this.needsRefresh = flag && index == 3;
        }
    }
    public static final int MODE_TEXT_SIZE = 3;
    public static final int MODE_TEXT_SPACING = 4;
    /**
     * Request codes 33301 to 33309 have the same values that shareBoardListener passes to
     * shareToPlatform for its nine share targets, so those share activities return with these
     * codes.
     */
    public static final int REQUEST_PICK_PHOTO = 33301;
    public static final int REQUEST_PICK_BACKGROUND = 33302;
    public static final int REQUEST_PICK_STICKER = 33303;
    public static final int REQUEST_PICK_FONT = 33304;
    public static final int REQUEST_CROP_PHOTO = 33305;
    public static final int REQUEST_ROTATE_PHOTO = 33306;
    public static final int REQUEST_FILTER_PHOTO = 33307;
    public static final int REQUEST_SAVE_PHOTO = 33308;
    public static final int REQUEST_SHARE_PHOTO = 33309;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_REPLACE = 3;
    public static final int ACTION_MOVE = 4;
    public static final int MODE_COLLAGE_SINGLE = 1;
    public static final int MODE_COLLAGE_MULTI = 2;
    /**
     * Static, so every instance shares the last assignment made by initViews. bottomBar2 is the
     * text tool bar and bottomBar3 is the main menu.
     */
    public static LinearLayout bottomBar2;
    public static LinearLayout bottomBar3;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;
    public static final int STATE_DRAGGING = 3;
    public static final int STATE_RESIZING = 4;
    public static final int DEFAULT_PADDING = 5; // default padding for stickers/text views
    public static final int STATE_EDITING = 7;
    /**
     * Fixed ids for overlay views. 880001 is also the id of ArcLockView, ARC_VIEW_ID (880002) that
     * of the dismiss overlay, and ID_SECOND_VIEW (880003) that of the touch blocker.
     */
    public static final int ID_BASE_IMAGE_VIEW = 880001;
    public static final int ID_BASE_TEXT_VIEW = 880004;
    public static final int ID_BASE_STICKER_VIEW = 880005;
    public static final int ID_BASE_FRAME_VIEW = 880006;
    public static final int ID_BASE_GRID_VIEW = 880007;
    public static final int ID_BASE_BACKGROUND_VIEW = 880008;
    public static final int ID_BASE_OVERLAY_VIEW = 880009;
    public static final int ID_BASE_DECOR_VIEW = 880010;
    public static final int ID_BASE_MENU_VIEW = 880011;
    /**
     * The same value idCounter starts from.
     */
    public static final int ID_COUNTER_START = 660001;
    public static final String PACKAGE_NAME_COLLAGE = "com.bramerel.in.photo.collage";
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final Integer ARC_VIEW_ID = 880002;
    public static final Integer ID_SECOND_VIEW = 880003;
    /**
     * Drawables for the four arc menu entries, in menu order.
     */
    public static final int[] arcMenuIconResIds = new int[]{R.drawable.photo_collage_arcmenu_replace, R.drawable.photo_collage_arcmenu_lock, R.drawable.photo_collage_arcmenu_filters, R.drawable.photo_collage_arcmenu_mirror};
    /**
     * Name of the folder under the public Pictures directory that picturesDir points to.
     */
    public static String folderName ="TopPicCollage";
    /**
     * Computed once when the class loads. onCreate replaces it when the intent carries
     * request_save_location, and because the field is static, the override also applies to later
     * instances in the same process.
     */
    public static File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) .getPath() + "/" + ParentCollageActivity.folderName);
    /**
     * Save target when the SHARE_PREF key PREFER_PICTURE_PATH is 1; a fixed app-private path.
     */
    public static File filesDir = new File("/data/data/com.bramerel.in.photo.collage/files/");
    /**
     * picturesDir's default location, written as a path relative to the storage root.
     */
    public static String publicPicturesRelativePath = Environment.DIRECTORY_PICTURES + "/" + ParentCollageActivity.folderName;
    /**
     * Set in onStop and cleared in onStart; static, so shared by all editor instances.
     */
    public static boolean isExporting = false;
    /**
     * Real display size, filled in onCreate and refreshed by the scroll helpers.
     */
    public DisplayMetrics displayMetrics;
    public LinearLayout alphaPanel;
    public LinearLayout frameListLayout;
    /**
     * Same SeekBar as colorAlphaSeekBar; initViews assigns both fields.
     */
    public SeekBar alphaSeekBar;
    public RelativeLayout mainLayoutPanel;
    public TextView alphaLabel;
    public RelativeLayout layerToolsLayout;
    public SeekBar opacitySeekBar;
    public RelativeLayout borderToolsLayout;
    public TextView opacityLabel;
    public RelativeLayout bgToolsLayout;
    public String currentFilePath;
    public LinearLayout textStyleLayout;
    public RelativeLayout cropToolsLayout;
    public HorizontalScrollView textStyleScroll;
    public LinearLayout gridLayout;
    public PanelHolder mainHolder;
    public LinearLayout filterLayout;
    public HorizontalScrollView frameScroll;
    public GridView stickerGrid;
    public SubStickerListView stickerListView;
    public FilterAdapter colorAdapter;
    public CollageLayoutInfo layoutInfo;
    /**
     * Snapshot of saveState taken in onDestroy. onSaveInstanceState copies it once and then sets
     * it back to null.
     */
    public Bundle savedState;
    public int filterIndex;
    public RelativeLayout effectPanelLayout;
    public Dialog progressDialog;
    public FrameLayout collageLayout;
    public RelativeLayout animToolsLayout;
    public Button applyButton;
    public RelativeLayout bottomToolsLayout;
    public Button cancelButton;
    public int maxRight;
    public Button bottomMainButton1;
    public Button flipButton;
    public int maxBottom;
    public Button bottomMainButton2;
    public RelativeLayout centerLayout;
    public Button bottomMainButton3;
    public Button bottomButton;
    public String callingPackage;
    public RelativeLayout leftLayout;
    public RelativeLayout layoutRoot;
    public String outputPath;
    public GridCollageImageView gridImageView;
    /**
     * Background thread named Saving. The first save starts it, later saves reuse it, and
     * onDestroy quits it.
     */
    public HandlerThread handlerThread;
    public CircularProgressButton saveProgressButton;
    /**
     * Posts the save runnable onto handlerThread's looper.
     */
    public Handler threadHandler;
    /**
     * The bundle onCreate restored from. saveState copies it forward when no grid exists, so a
     * state save before the grid is built keeps the earlier state.
     */
    public Bundle pendingBundle;
    public RelativeLayout overlayLayout;
    public ProgressDialog loadingDialog;
    /**
     * Sticker panel cell count from computeContainerMargin: two fixed cells plus one per sticker
     * group that is not deleted. updateTopOffset adds it as well.
     */
    public int containerMargin;
    public int lastTouchX;
    public GridCell gridCell;
    public int lastTouchY;
    /**
     * Background panel (mode 4), refreshed by setPreviewIndex.
     */
    public ColorChangeListener editorState;
    public int startX;
    public ArrayList<String> listOfArray;
    public Handler mainHandler;
    public Integer pathTypeIndex;
    public Typeface currentTypeface;
    /**
     * The text color panel (includeSubTextColor), not the layout returned by the abstract
     * getPreviewLayout.
     */
    public LinearLayout previewLayout;
    public View overlayView;
    /**
     * From INTENT_EXIT_AFTER_SAVE; when true, message 3 finishes the activity after a save.
     */
    public boolean exitAfterSave;
    public ActionBar actionBar;
    public LinearLayout bottomPanel;
    public ImageView previewImage;
    public CollageExporter exporter;
    public ImageView cancelImage;
    public TextView headerText;
    public ImageView lockIcon;
    public RelativeLayout deleteLayout;
    /**
     * Snapshot of the preview layout taken by beginSave; recycled and cleared when
     * animateOutToPreview ends.
     */
    public Bitmap previewBitmap;
    public RelativeLayout layoutLogo;
    public RelativeLayout editTextLayout;
    /**
     * Ten-second placeholder progress from startSaveProgress; cancelled when the save succeeds or
     * fails.
     */
    public ValueAnimator animator;
    public RelativeLayout undoLayout;
    public ImageButton actionButton;
    /**
     * Transition into the share board. The toolbar back button acts only when this exists and is
     * not running, so it does nothing before the first save transition.
     */
    public AnimatorSet animatorSet;
    public RelativeLayout copyLayout;
    public TextView footerText;
    /**
     * Reverse transition started by animateOutToPreview.
     */
    public AnimatorSet outAnimatorSet;
    /**
     * Color panel (mode 3), refreshed by setColorIndex.
     */
    public ColorChangeListener activeTextEditor;
    public RelativeLayout mainTextPanel;
    public String currentFontName;
    public HorizontalScrollView scrollView;
    public Toolbar toolbar;
    public RelativeLayout mainStickerPanel;
    /**
     * setDateFromMillis stores the calendar year of the photo's date taken here.
     */
    public int fontIndex;
    public LinearLayout listContainer;
    /**
     * Holds the main menu text button (btnMainText); onClick sends it to tab 3.
     */
    public Button alignLeftButton;
    public ListView fontListView;
    public ArcMenu arcMenu;
    /**
     * Holds the main menu sticker button (btnMainSticker); onClick sends it to tab 4.
     */
    public Button alignCenterButton;
    /**
     * Thirteen color swatches. Each tag must be the swatch's index as text, because
     * colorClickListener parses it.
     */
    public ImageView[] colorIcons;
    public Button alignRightButton;
    public LinearLayout bottomSheet;
    public Button boldButton;
    public SeekBar sizeSeekBar;
    public LinearLayout rightPanel;
    public Button italicButton;
    public int requestedIndex = -1;
    public SeekBar spacingSeekBar;
    public Button underlineButton;
    public LinearLayout alignButtonsLayout;
    public int pageCount;
    public TextView tvHint1;
    public SeekBar borderSeekBar;
    public DragView dragView;
    public TextView tvHint2;
    /**
     * Read from the draft bundle's title key.
     */
    public String exportPath;
    public GridView frameGrid;
    public TextView tvHint3;
    public LinearLayout linearLayout1;
    public TextView label1Text;
    public ImageView alignLeftView;
    public TextView label2Text;
    public ImageView alignMiddleView;
    public TextView label3Text;
    public ImageView alignRightView;
    public LinearLayout textColorLayout;
    public ImageView alignVhView;
    public final String className = getClass().getSimpleName();
    /**
     * Set when a draft is loaded with its filter flag; cleared after a successful save.
     */
    public boolean dirty = false;
    /**
     * DRAFT_CATEGORY from the draft bundle. Any value other than -1 makes onCreate look up the
     * photos' date taken.
     */
    public int draftCategory = -1;
    public boolean isDraft = false;
    /**
     * Also loaded from the draft bundle's filter flag. While it is set, the layout, text and
     * sticker tabs do not open their panels.
     */
    public boolean inProgress = false; // while set, touches on the collage are consumed and ignored
    public boolean hasResult = false;
    /**
     * resetColors refills it with the values of colors, in order.
     */
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public int stateIndex = 0;
    public boolean isBusy = false;
    /**
     * True when ImageUtils finds the SD card directory. countN is then 1, and sticker page 1 lists
     * the storage root instead of a sticker group.
     */
    public boolean changed = false;
    /**
     * -1 is the same ARGB value as 0xffffffff.
     *
     * applyShadowColor indexes into this array by type.
     */
    public int[] colors = {-1, 0xff000000};
    /**
     * 1 for the layout panel, 3 for text color and 4 for text background; set by the tab and tool
     * clicks and by onItemSelected.
     */
    public int mode = 1;
    /**
     * Template index returned by getTemplateIndex and saved as INTENT_TEMPLATE_INDEX.
     */
    public int activeIndex = -1;
    public int currentMode = -1; // To know what is current mode
    public boolean isAligned = false;
    public boolean isVisible = true;
    /**
     * Floating image views addressed by position in setImagePath and flipImageAt. releaseViews
     * recycles their bitmaps and sets this to null.
     */
    public DecorateItemView[] textViews = null;
    public boolean isSendAction = false;
    /**
     * Decode width per grid cell, used by swapImages; imageHeights holds the matching heights.
     */
    public int[] imageWidths = null;
    public boolean isSendMultipleAction = false;
    /**
     * setTextBackground picks entry which - 3, so background index 3 uses the first drawable and
     * index 5 the third. getOrCreatePanel counts these six when sizing the background panel: 2
     * colors + 1 + 6 = 9 cells, the same count as bottomImageViews.
     */
    public int[] TEXT_BACKGROUND_DRAWABLES = {
            R.drawable.pc_text_bg_bgshow3,
            R.drawable.pc_text_bg_bgshow4,
            R.drawable.pc_text_bg_bgshow5,
            R.drawable.pc_text_bg_bgshow6,
            R.drawable.pc_text_bg_bgshow7,
            R.drawable.pc_text_bg_bgshow8
    };
    public int[] STYLE_BACKGROUND_DRAWABLES = {
            R.drawable.pc_style_bg_bg3,
            R.drawable.pc_style_bg_bg4,
            R.drawable.pc_style_bg_bg5,
            R.drawable.pc_style_bg_bg6,
            R.drawable.pc_style_bg_bg7,
            R.drawable.pc_style_bg_bg8,
            R.drawable.pc_style_bg_bg9,
            R.drawable.pc_style_bg_bg10,
            R.drawable.pc_style_bg_bg11,
            R.drawable.pc_style_bg_bg12,
            R.drawable.pc_style_bg_bg13,
            R.drawable.pc_style_bg_bg14,
            R.drawable.pc_style_bg_bg15,
            R.drawable.pc_style_bg_bg16,
            R.drawable.pc_style_bg_bg17
    };
    public int alphaState = 0;
    public long debugTime = 0L;
    public int mainListIndex = 0;
    public int myWorksId = -1;
    /**
     * Drop target index during a drag, -1 otherwise.
     */
    public int hoverIndex = -1;
    public int maxColumns = 8;
    public int startY = 0;
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public int[] cellIds = null;
    public int[] location = new int[2];
    public Rect dragRect = null;
    public boolean isSelectionMode = false;
    public boolean isEditAction = false;
    public int gridPosition = -1;
    public int itemId = -1;
    public String selectedPath = "-1";
    public Rect hitRect = null;
    public boolean fromDraftBundle = false;
    public Toast toast = null;
    public int lastX = 0;
    public int lastY = 0;
    public int columnCount = 1;
    public int rowCount = 1;
    public boolean zoomOut = true;
    public int mainItemIndex = -1;
    public boolean isAnimating = false;
    /**
     * Every floating text, sticker and border item; each item's view is looked up by the item's
     * id.
     */
    public ArrayList<CollageItem> collageItems = new ArrayList<>();
    /**
     * Created on first use by getEditController or initCollageMenu.
     */
    public CollageElementUtil activeFrame = null;
    public boolean fromFileManager = false;
    public boolean fromGallery = false;
    public boolean fromGalleryPackage = false;
    public boolean fromCamera = false;
    public boolean hasCallingPackage = false;
    public boolean isSaveRequested = false;
    /**
     * True only after animateSaveSuccess; the share board checks it before sharing the saved file.
     */
    public boolean saveComplete = false;
    /**
     * True while the save screen is open; back and the home button do nothing while it is set.
     */
    public boolean savePending = false;
    public boolean isRecreated = false;
    public boolean fromPromotion = false;
    /**
     * Kept equal to the accounts permission state after the sticker store (request 8) returns.
     */
    public boolean isSnapEnabled = true;
    public boolean hasPendingAction = false;
    public int dbId = -1;
    /**
     * Dismissed in onResume if it is still showing.
     */
    public ListPopupWindow fontPopup = null;
    public int panelIndex = -1;
    public int loopIndex = 0;
    /**
     * At most one sticker page load runs at a time; starting a new one or opening page 0 cancels
     * this one.
     */
    public LoadImagesTask loadTask = null;
    public boolean isPanelShown = false;
    public boolean isMenuShown = false;
    // Applies the chosen font to the selected text item and to its linked copies
    public AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selected item's position in collageItems, or -1 when nothing is selected, in
            // which case the click does nothing.
            final int selectedIndex = findSelectedIndex(ParentCollageActivity.this, getCollageItems(ParentCollageActivity.this));
            if (selectedIndex >= 0) {
                final CollageItem item = (CollageItem) getCollageItems(ParentCollageActivity.this).get(selectedIndex);
                final int itemId = item.getId();
                View view2 = findViewById(itemId);
                if (view2 != null) {
                    if (getFontListAdapter(ParentCollageActivity.this) != null) {
                        final DecorateItemView decorateView = (DecorateItemView) view2;
                        DecorateTextView textView = decorateView.getTextView();
                        // The current pixel size is kept as the starting size for refitting under
                        // the new typeface.
                        float oldSize = textView.getTextSize();
                        String typefaceName = getFontListAdapter(ParentCollageActivity.this).getFontName(position);
                        Typeface typeface = getFontListAdapter(ParentCollageActivity.this).getTypeface(position);
                        decorateView.setTypefaceName(typefaceName);
                        textView.setTypeface(typeface);
                        int padding = getResources().getDimensionPixelSize(R.dimen.collage_padding_outside_size);
                        int buttonSize = getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);
                        int defaultSize = getResources().getInteger(R.integer.decorate_text_default_size);
                        int textSizePx = ImageUtils.dpToPx(getApplicationContext(), defaultSize);

                        // A view that has not been sized reports 0; the default size from
                        // resources, converted from dp, is used instead.
                        if (oldSize <= 0) {
                            oldSize = textSizePx;
                        }

                        // Fits within the container less the outside padding on both sides and one
                        // button width: a 1080 px wide container with 20 px padding and 60 px
                        // buttons allows 980 px.
                        ParentCollageActivity.this.fitTextToBounds(decorateView, getCollageContainer(ParentCollageActivity.this).getWidth() - 2 * padding - buttonSize, getCollageContainer(ParentCollageActivity.this).getHeight() - 2 * padding - buttonSize, oldSize);
                        // The adapter marks the picked row, and invalidating redraws every row
                        // with the new mark.
                        getFontListAdapter(ParentCollageActivity.this).setSelectedPosition(position);
                        getFontListAdapter(ParentCollageActivity.this).notifyDataSetInvalidated();
                        // The edit buttons are placed after the next layout pass, when the view
                        // has its size for the new font. The listener removes itself, so this
                        // happens once.
                        decorateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                decorateView.placeButtons(ParentCollageActivity.this, getCollageLayout());
                                decorateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                        // Writes the view's new font into the stored element so it survives saving
                        // and restoring.
                        CollageElementUtil.updateTextElement(decorateView, getCollageItems(ParentCollageActivity.this), selectedIndex);
                        CollageItem[] childItems = item.getLayers();

                        // Linked layer views get the same font name and typeface but are not
                        // refitted. Each layer's view must exist, because the findViewById result
                        // is used directly.
                        if (childItems != null) {
                            for (int i = 0; i < childItems.length; i++) {
                                CollageItem childItem = childItems[i];
                                final DecorateItemView childView = findViewById(childItem.getId());
                                DecorateTextView childTextView = childView.getTextView();
                                childView.setTypefaceName(typefaceName);
                                childTextView.setTypeface(typeface);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Marks the tapped swatch and gives the selected text its color. Every swatch is reset first,
     * so exactly one shows as selected. The tag gives the swatch index 0 to 12, and the switch
     * maps each index to one fixed ARGB value.
     */
    public View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < colorIcons.length; i++) {
                colorIcons[i].setImageResource(R.drawable.pc_text_color_fg);
            }

            DecorateItemView decorateView = getSelectedTextView();
            DecorateTextView textView = decorateView.getTextView();
            int colorIndex = Integer.parseInt(view.getTag().toString());
            colorIcons[colorIndex].setImageResource(R.drawable.pc_text_color_fgselected);
            // The index is stored on the view together with the color.
            decorateView.setColorIndex(colorIndex);

            switch (colorIndex) {
                case 0:
                    textView.setTextColor(0xffffffff);
                    break;
                case 1:
                    textView.setTextColor(-8716592);
                    break;
                case 2:
                    textView.setTextColor(-106885);
                    break;
                case 3:
                    textView.setTextColor(-2337104);
                    break;
                case 4:
                    textView.setTextColor(-108970);
                    break;
                case 5:
                    textView.setTextColor(-1709358);
                    break;
                case 6:
                    textView.setTextColor(0xff000000);
                    break;
                case 7:
                    textView.setTextColor(-7799669);
                    break;
                case 8:
                    textView.setTextColor(-70584);
                    break;
                case 9:
                    textView.setTextColor(-7021570);
                    break;
                case 10:
                    textView.setTextColor(-6840066);
                    break;
                case 11:
                    textView.setTextColor(-7143682);
                    break;
                case 12:
                    textView.setTextColor(-86706);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the color alpha bar and the background alpha bar; equals, which for views is
     * identity, decides which value changes. Text alpha is stored as a 0 to 1 fraction and
     * background alpha as the raw progress, which setTextAlphas hands to the drawable on a 0 to
     * 255 scale. Progress 50 gives a text alpha of 0.5 or a background alpha of 50.
     */
    public SeekBar.OnSeekBarChangeListener alphaSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                DecorateItemView decorateView = ParentCollageActivity.this.getSelectedTextView();
                // Only user drags on a selected text item are applied; programmatic progress
                // changes are ignored.
                if (decorateView != null && decorateView.getType() == DecorateItemView.TYPE_TEXT) {
                    float[] alphas = decorateView.getAlphas();
                    if (bar.equals(getColorAlphaSeekBar(ParentCollageActivity.this))) {
                        alphas[0] = progress / 100.0F;
                    } else if (bar.equals(getBgAlphaSeekBar(ParentCollageActivity.this))) {
                        alphas[1] = progress;
                    }
                    // Applies to the view and, through setTextAlphas, to its linked layers.
                    ParentCollageActivity.this.setTextAlphas(decorateView, alphas);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The element is written once, when the drag ends, not on every step. With nothing
            // selected, the id is -1 and findViewById returns null.
            DecorateItemView decorateView = findViewById(findSelectedViewId(getCollageItems(ParentCollageActivity.this)));
            if (decorateView != null) {
                // Text, image and border items each have their own element writer.
                switch (decorateView.getType()) {
                    case DecorateItemView.TYPE_TEXT:
                        CollageElementUtil.updateTextElement(decorateView, getItems(), indexOfItemById(decorateView.getId()));
                        break;
                    case DecorateItemView.TYPE_IMAGE:
                        CollageElementUtil.updateImageElement(decorateView, getItems(), indexOfItemById(decorateView.getId()));
                        return;
                    case DecorateItemView.TYPE_BORDER:
                        CollageElementUtil.createOrUpdateImageElement(decorateView, getItems(), indexOfItemById(decorateView.getId()));
                        return;
                    default:
                        return;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };
    /**
     * Shadow bar. Each step applies to every selected item's view and, recursively, to its layers;
     * the text element is written when the drag ends.
     */
    public SeekBar.OnSeekBarChangeListener itemSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user changes are applied, and only when there are items.
            if (fromUser && getCollageItems(ParentCollageActivity.this) != null
                    && !getCollageItems(ParentCollageActivity.this).isEmpty()) {
                for (int i = 0; i < getCollageItems(ParentCollageActivity.this).size(); i++) {
                    DecorateItemView decorateView = findViewById(((CollageItem) getCollageItems(ParentCollageActivity.this).get(i)).getId());
                    if (decorateView != null && decorateView.isSelected()) {
                        CollageItem item = (CollageItem) getCollageItems(ParentCollageActivity.this).get(i);
                        applyShadowRecursive(item, decorateView, progress);
                    }
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            DecorateItemView decorateView = findViewById(findSelectedViewId(getCollageItems(ParentCollageActivity.this)));
            if (decorateView != null && decorateView.getType() == DecorateItemView.TYPE_TEXT) {
                CollageElementUtil.updateTextElement(decorateView, getItems(), indexOfItemById(decorateView.getId()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };
    /**
     * Text background swatches. All nine are cleared, the tapped one gets the selected frame and
     * padding, and its index (from the tag, 0 to 8) is applied at scale 1 and written to the text
     * element.
     */
    public View.OnClickListener textBgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < bottomImageViews.length; i++) {
                bottomImageViews[i].setBackgroundResource(0);
                bottomImageViews[i].setPadding(0, 0, 0, 0);
            }
            int bgIndex = Integer.parseInt(view.getTag().toString());
            bottomImageViews[bgIndex].setBackgroundResource(R.drawable.pc_text_bg_selected);
            int padding = getResources().getDimensionPixelSize(R.dimen.sub_text_bg_p);
            bottomImageViews[bgIndex].setPadding(padding, padding, padding, padding);
            DecorateItemView decorateView = getSelectedTextView();
            setPreviewIndex(bgIndex);
            setTextBackground(decorateView, bgIndex, 1.0F);
            decorateView.setBgIndex(bgIndex);
            CollageElementUtil.updateTextElement(decorateView, getItems(), indexOfItemById(decorateView.getId()));
        }
    };
    public LinearLayout seekBarContainer;
    public SeekBar adjustSeekBar;
    public RelativeLayout editTextBtn;
    public TextView adjustValueText;
    public RelativeLayout contentLayout;
    public RelativeLayout colorButtonLayout;
    public RelativeLayout bgButtonLayout;
    /**
     * Sticker group list shown in the sticker bar; rebuilt by initStickerPanel.
     */
    public SubStickerListView editorPanel;
    // 0 selects the first collage tip text, anything else the second one
    public Integer tipsType;
    public LinearLayout tipsLayout;
    public FontListAdapter fontListAdapter;
    public TextView saveHint;
    public RelativeLayout topBarLayout;
    public RelativeLayout bottomBarLayout;
    public Button saveButton;
    public Button shareButton;
    /**
     * Nine background swatches. Each tag must be the swatch's index as text.
     */
    public ImageView[] bottomImageViews;
    public Button homeButton;
    public SeekBar colorAlphaSeekBar;
    public LinearLayout menuLayout;
    public Button backButton;
    /**
     * Top bar height + 2 + containerMargin, computed by updateTopOffset.
     */
    public int topOffset;
    public Button moreButton;
    /**
     * Action bar height in pixels from initToolbar, or 0 when the theme has none. The drag code
     * subtracts it to turn raw screen y into drag view coordinates.
     */
    public int selectedIndex;
    public SeekBar bgAlphaSeekBar;
    public boolean hasResize = false;
    public boolean isLocked = false;
    public int[] backgroundColors = {Color.WHITE, Color.BLACK};
    public int[] imageHeights = null;
    public boolean dataIsPrepared = false;
    public int position = 0;
    /**
     * Frame drawn around the drop target during a drag; created on the first long press.
     */
    public Rect dragBounds = null;
    /**
     * Index of the cell where the drag began, or -1.
     */
    public int lastTarget = -1;
    public String currentLabel = "-1";
    /**
     * Thumbnail rect that follows the finger during a drag; created on the first long press.
     */
    public Rect clipBounds = null;
    /**
     * Set when a touch on a grid cell closed the text tools, so that the touch's release is
     * swallowed.
     */
    public boolean isDirty = false;
    public boolean showMenus = true;
    /**
     * Click handler for the text tool bar: the alignment and orientation views, the keyboard
     * button, the font, color and background tabs, and the hide button.
     */
    public View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three align views set orientation 1 with alignment 1, 2 or 3; the vh view sets
            // orientation 2 and leaves the alignment alone. These ids are compared before the
            // others, so the first match wins.
            if (view.getId() == ParentCollageActivity.getAlignLeftView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.this.applyTextOrientation(1);
                ParentCollageActivity.this.alignTextItem(1);
                return;
            }
            if (view.getId() == ParentCollageActivity.getAlignMiddleView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.this.applyTextOrientation(1);
                ParentCollageActivity.this.alignTextItem(2);
                return;
            }
            if (view.getId() == ParentCollageActivity.getAlignRightView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.this.applyTextOrientation(1);
                ParentCollageActivity.this.alignTextItem(3);
                return;
            }
            if (view.getId() == ParentCollageActivity.getAlignVhView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.this.applyTextOrientation(2);
                return;
            }
            int id = view.getId();
            // The keyboard button opens the selected view's text editor, passing the item list and
            // the selected id.
            if (id == ParentCollageActivity.getEditTextBtn(ParentCollageActivity.this).getId()) {
                DecorateItemView textItem = ParentCollageActivity.this.getSelectedTextView();
                ArrayList<CollageItem> items = ParentCollageActivity.this.getItems();
                ParentCollageActivity activity = ParentCollageActivity.this;
                textItem.openTextEditor(items, activity.findSelectedViewId(activity.getItems()));
            } else {
                // Font tab: shows the font list and refreshes the color buttons for the selected
                // text.
                if (id == ParentCollageActivity.getContentLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.setTabSelection(true, false, false);
                    ParentCollageActivity.this.setBottomPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
                    ParentCollageActivity.this.getEditController().updateColorButtons(ParentCollageActivity.this.getSelectedTextView());
                    return;
                }
                // Color tab: shows the color panel and sets mode 3.
                if (id == ParentCollageActivity.getColorButtonLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.setTabSelection(false, true, false);
                    ParentCollageActivity.this.setBottomPanelVisibility(View.GONE, View.VISIBLE, View.GONE);
                    ParentCollageActivity.this.mode = 3;
                    return;
                }
                // Background tab: shows the background panel, sets mode 4 and marks the selected
                // text's current background.
                if (id == ParentCollageActivity.getBgButtonLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.setTabSelection(false, false, true);
                    ParentCollageActivity.this.setBottomPanelVisibility(View.GONE, View.GONE, View.VISIBLE);
                    ParentCollageActivity activity = ParentCollageActivity.this;
                    activity.mode = 4;
                    activity.getEditController().syncBackgroundSelection(ParentCollageActivity.this.getSelectedTextView());
                    return;
                }
                // The hide button behaves like back, which clears the selection or closes panels
                // first.
                if (id == ParentCollageActivity.getEffectPanelLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.onBackPressed();
                }
            }
        }
    };
    /**
     * Tapping a sticker builds the same extras a picker result carries, so addStickerFromIntent
     * handles both the same way.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String imagePath = (String) ParentCollageActivity.getPathAdapter(ParentCollageActivity.this).getItem(position);
            int pathType = ParentCollageActivity.getPathAdapter(ParentCollageActivity.this).getPathType();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", imagePath);
            bundle.putInt("pathType", pathType);
            intent.putExtras(bundle);
            ParentCollageActivity.this.addStickerFromIntent(intent);
        }
    };
    /**
     * A long press switches the adapter to edit mode; when the adapter accepts, the grid redraws
     * and the press is consumed.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (ParentCollageActivity.getPathAdapter(ParentCollageActivity.this).setEditMode(true)) {
                ParentCollageActivity.getPathAdapter(ParentCollageActivity.this).notifyDataSetChanged();
                return true;
            }
            return false;
        }
    };
    // Counts how often each tip was shown, then hides the tips layout
    public Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Private preferences. Each tip counts how often it was shown, and showTips stops
            // offering a tip once its count reaches 3.
            SharedPreferences sharedPreferences = ParentCollageActivity.this.getSharedPreferences("tipsData", 0);
            if (ParentCollageActivity.this.getLayoutId() == R.layout.grid_collage_activity) {
                if (ParentCollageActivity.getTipsType(ParentCollageActivity.this).intValue() == 0) {
                    int openTimes = sharedPreferences.getInt("tipsOpenTimes_collage_activity_text1", 0) + 1;
                    sharedPreferences.edit().putInt("tipsOpenTimes_collage_activity_text1", openTimes).commit();
                } else {
                    int openTimes = sharedPreferences.getInt("tipsOpenTimes_collage_activity_text2", 0) + 1;
                    sharedPreferences.edit().putInt("tipsOpenTimes_collage_activity_text2", openTimes).commit();
                }
            } else {
                int openTimes = sharedPreferences.getInt("tipsOpenTimes_template_activity", 0) + 1;
                sharedPreferences.edit().putInt("tipsOpenTimes_template_activity", openTimes).commit();
            }
            ParentCollageActivity.getTipsLayout(ParentCollageActivity.this).setVisibility(View.GONE);
        }
    };
    /**
     * Cancel and error show a toast built from the platform's string form and a message string;
     * errors and results are also logged.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onCancel(ShareContent platform) {
            Toast.makeText(ParentCollageActivity.this,
                    platform + ParentCollageActivity.this.getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(ShareContent platform, Throwable t) {
            Toast.makeText(ParentCollageActivity.this,
                    platform + ParentCollageActivity.this.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            if (t != null) {
                AppLogger.log("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onResult(ShareContent platform) {
            AppLogger.log("plat", "platform" + platform);
        }
    };
    /**
     * Handles taps on the share board. The rate dialog helper runs first on every tap. Without a
     * platform, the tap shares the saved file through shareToPlatform, chosen by keyword; with a
     * platform, it goes through the ShareAction API.
     */
    public ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onShareItemClick(ShareItem shareItem, ShareContent snsPlatform) {
            RateHelper.showRateDialog(ParentCollageActivity.this);
            if (snsPlatform == null) {
                // Sharing through the board without a platform continues only while
                // savePending is false and saveComplete is true. That is, showSavePanel
                // has not run, and the last save ended in animateSaveSuccess rather than
                // onSaveFailure.
                if (ParentCollageActivity.isSavePending(ParentCollageActivity.this)
                        || !ParentCollageActivity.isSaveComplete(ParentCollageActivity.this)) {
                    return;
                }
                ParentCollageActivity activity = ParentCollageActivity.this;
                // Records the tap twice: once as a plain click and once with the tapped keyword.
                RateHelper.putVersionedStringPref(activity, "clickshare", "click");
                RateHelper.putVersionedStringPref(ParentCollageActivity.this, "clickshare", "click_which_" + shareItem.keyword);
                // Each keyword maps to a substring matched against activity class names and to a
                // request code from 33301 to 33309; keywords outside this list do nothing.
                if (shareItem.keyword.equals("instagram_name")) {
                    shareToPlatform("instagram", "", 33301, activity);
                } else if (shareItem.keyword.equals("facebook_name")) {
                    shareToPlatform("facebook", "", 33302, activity);
                } else if (shareItem.keyword.equals("whatsApp_name")) {
                    shareToPlatform("whatsapp", "", 33303, activity);
                } else if (shareItem.keyword.equals("moment_name")) {
                    shareToPlatform("tencent.mm", "", 33304, activity);
                } else if (shareItem.keyword.equals("twitter_name")) {
                    shareToPlatform("twitter", "", 33305, activity);
                } else if (shareItem.keyword.equals("LINE_name")) {
                    shareToPlatform("line", "", 33306, activity);
                } else if (shareItem.keyword.equals("pinterest_name")) {
                    shareToPlatform("pinterest", "", 33307, activity);
                } else if (shareItem.keyword.equals("more_name")) {
                    shareToPlatform("more", "", 33308, activity);
                } else if (shareItem.keyword.equals("snapchat_name")) {
                    shareToPlatform("snapchat", "", 33309, activity);
                }
            } else {
                // The keyword is sent as the share text. The success toast is shown as soon as
                // share returns, before shareListener reports a result.
                new ShareAction(ParentCollageActivity.this)
                        .setPlatform(snsPlatform).setCallback(ParentCollageActivity.getShareListener(ParentCollageActivity.this))
                        .withText(shareItem.keyword).share();
                Toast.makeText(ParentCollageActivity.this, R.string.share_successful, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Starts well below the fixed 88000x overlay ids.
     *
     * Ids for new sticker views start at 660001 and increase by one per sticker. The same counter
     * is handed out through getIdGenerator.
     *
     * ids handed out to newly created floating views
     *
     * AtomicInteger keeps each id it hands out unique even across threads.
     *
     * Starts at ID_COUNTER_START, so generated ids sit 220000 below ID_BASE_IMAGE_VIEW (880001 -
     * 660001) and cannot reach the fixed ids until that many have been handed out.
     */
    public AtomicInteger idCounter = new AtomicInteger(660001);
    public int dayOfMonth = 0;
    public int photoCount = 0;
    public int pendingIndex = -1;
    public LinearLayout bottomBar4;
    public TextView hintText;
    public TextView hintText2;
    public SeekBar bottomSeekBar;
    /**
     * Main-thread handler for save results and deferred activity results; recreated in onResume if
     * detached and cleared in onDestroy.
     */
    public CollageHandler handler;
    public Button fourthToolButton;
    /**
     * image paths and filters
     */
    public String[] imagePaths = null;
    public int tapImageIndex; // image clicked grid index of collage
    public ArrayList<String> effectNames = new ArrayList<>();
    public boolean saveFlag = false;
    public LinearLayout bottomPanel2;
    public Button alignBottomButton;
    public EffectAdapter effectAdapter;
    /**
     * Sticker page shown; it stays 1 until initStickerPanel picks another.
     */
    public int currentPage = 1;
    /**
     * Holds the main menu layout button (btnMainLayout); its selected state is saved as
     * template_visible.
     */
    public Button alignPanelButton;
    public boolean isAutoSave = true;
    /**
     * A new list for each save, handed to saveImage as its temp file list.
     */
    public ArrayList<String> pendingPaths;
    /**
     * The layout cell from getCellAt(1). It sits in scrollView, and its selection follows the
     * template index.
     */
    public GridCell itemChangeListener;
    public TextView captionText;
    public int draftId = -1;
    /**
     * Activity results waiting for replay via message 2, in arrival order.
     */
    public ArrayList<Message> pendingMessages = new ArrayList<>();
    public LinearLayout optionsLayout;
    public TextView titleText;
    /**
     * Selected image paths; onCreate keeps at most the first nine from the intent.
     */
    public ArrayList<String> originalReturnIds;
    /**
     * Holds the orientation read in onCreate; onConfigurationChanged compares it with 1.
     */
    public int canvasWidth;
    /**
     * Holds smallestScreenWidthDp from onCreate; onConfigurationChanged and addItemsToLayout
     * compare it with the current configuration.
     */
    public int canvasHeight;
    /**
     * Saved as tapimageindex and read back into tapImageIndex by restoreState.
     */
    public int imagePathIndex;
    public ImageView previewImg;
    public ImageView toolImage;
    public TextView saveLabel;
    public ImageView lockImg;
    public RelativeLayout collageRoot;
    public RelativeLayout topLayout;
    public ImageView[] menuIcons;
    public ImageView[] menuBadges;
    public Button leftButton;
    public Button rightButton;
    public LinearLayout colorLayout;
    public int layoutType;
    public SeekBar colorShadowSeekBar;
    public GridView layout_gridview;
    public TextView countText;
    public LinearLayout panelLayout;
    public ImageView colorPreview;
    /**
     * 1 when the SD card directory is present, else 0; it shifts sticker group page numbers by
     * one.
     */
    public int countN = 0;
    public int pendingCount = 0;
    /**
     * Sticker group id last chosen; "-1" means none.
     */
    public String selectedEffectId = "-1";
    /**
     * Current text background index, set by setPreviewIndex.
     */
    public int question_index = 0;
    public boolean firstRun = true;
    public int itemToLoadIndex = 0;
    public int currentIndex = 0;
    public SeekBar seekbar2;
    public SeekBar seekbar3;
    public int lastStep = 0;
    /**
     * Last color index, set by setColorIndex; releaseViews resets it to 0.
     */
    public int lastColorIndex = 0;
    public int maxCount = 1;
    public int spanCount = 1;
    public int layoutIndex;
    public LinearLayout alignLayout;
    public ImageButton imageButton;
    public ValueAnimator valueAnimator;
    public ImageView saveIcon;
    public ImageView resultImageView;
    public RelativeLayout editControlLayout;
    public boolean isSaved = false;
    /**
     * Cell count passed to the color panel, equal to colors.length.
     */
    public int activeViewId;
    public boolean isTemplate = false;
    public int selectedPosition = -1;
    public long lastTime = 0L;
    public int counter = 0;
    public int lastSelected = -1;
    public int firstIndex = -1;
    public int secondIndex = -1;
    public boolean hasChanges = false;
    /**
     * Same path as filesDir; saveCollageImage builds the app-side file path from it.
     */
    public static File appFilesDir = new File("/data/data/com.bramerel.in.photo.collage/files/");
    public String currentTitle;
    public ImageView previewImageView;
    public String currentText;
    public boolean isStateLoaded = false;
    public boolean optionsShown = false;
    public int month = 0;
    public boolean pendingChange = false;
    public int currentState = 0;
    public String feedText;
    /**
     * Grid cell views in cell order. findTouchedImage and the swap code index them by the same
     * positions as imagePaths.
     */
    public GridCollageImageView[] gridImageViews = null;
    /**
     * Raw screen position of the last DOWN on a cell.
     */
    public int[] touchDownLocation = new int[2];
    /**
     * Set once a move passes 10 px; it blocks arming a drag.
     */
    public boolean isCropping = false;
    /**
     * Set by a second finger; it blocks arming a drag.
     */
    public boolean isResizing = false;

    public static FontListAdapter getFontListAdapter(ParentCollageActivity activity) {
        return activity.fontListAdapter;
    }

    // Switches the selected text between horizontal (1) and vertical (2) orientation
    private void showTextRotateDialog() {
        final DecorateItemView textItem = getSelectedTextView();
        if (textItem == null || textItem.getType() != DecorateItemView.TYPE_TEXT) {
            return;
        }
        final String textContent = textItem.getTextView().getText().toString();
        final boolean containsEmoji = containsSpecialCharacter(textContent);
        final CollageItem selected = getSelectedItem();
        if (selected == null) {
            return;
        }
        getItems().remove(selected);
        if (selected.getTextOrientationType() == 1) {
            if (containsEmoji) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.continue_rotate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected.setTextOrientationType(2);
                        ParentCollageActivity.this.setAlignViewStates(false, false, false, true);
                        updateTextItem(textItem, selected, textContent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateTextItem(textItem, selected, textContent);
                    }
                });
                builder.setMessage(R.string.change_text_orientation_emoji_warning);
                builder.show();
            } else {
                selected.setTextOrientationType(2);
                setAlignViewStates(false, false, false, true);
                updateTextItem(textItem, selected, textContent);
            }
        } else {
            selected.setTextOrientationType(1);
            setAlignViewStates(false, true, false, false);
            updateTextItem(textItem, selected, textContent);
        }
        DecorateItemView.removeEditButtons(getCollageLayout());
        textItem.setupButtons(this, getCollageLayout());
    }

    /**
     * Returns lockIcon; animateOutToPreview hides it and may clear its bitmap.
     */
    public static ImageView getPreviewImage(ParentCollageActivity activity) {
        return activity.lockIcon;
    }

    /**
     * Clears the remembered sticker group by storing "-1".
     */
    private void clearTextSelection() {
        setSelectedEffect("-1");
    }

    public static SeekBar getColorAlphaSeekBar(ParentCollageActivity activity) {
        return activity.colorAlphaSeekBar;
    }

    /**
     * For example, a 150 px top bar and a containerMargin of 6 give 158.
     */
    private void updateTopOffset() {
        topOffset = DensityUtil.getTopBarHeight(this) + 2 + containerMargin;
    }

    public static Bitmap getPreviewBitmap(ParentCollageActivity activity) {
        return activity.previewBitmap;
    }

    /**
     * Returns saveHint, the label under the save button.
     */
    public static TextView getStatusText(ParentCollageActivity activity) {
        return activity.saveHint;
    }

    /**
     * Entry point that saveCollageImage uses through runOnUiThread.
     */
    public static void onSaveSuccess(ParentCollageActivity activity) {
        activity.animateSaveSuccess();
    }

    public static boolean isDirty(ParentCollageActivity activity) {
        return activity.isDirty;
    }

    /**
     * Returns stickerGrid, the grid that the sticker page task binds.
     */
    public static GridView getGridView(ParentCollageActivity activity) {
        return activity.stickerGrid;
    }

    public static AdapterView.OnItemClickListener getItemClickListener(ParentCollageActivity activity) {
        return activity.itemClickListener;
    }

    public static AdapterView.OnItemLongClickListener getItemLongClickListener(ParentCollageActivity activity) {
        return activity.itemLongClickListener;
    }

    public static SeekBar getBgAlphaSeekBar(ParentCollageActivity activity) {
        return activity.bgAlphaSeekBar;
    }

    public static ImageView getAlignLeftView(ParentCollageActivity activity) {
        return activity.alignLeftView;
    }

    // Collapses the arc menu and removes the lock view it added
    public static void closeArcMenu(ParentCollageActivity activity) {
        if (activity.arcMenu.getArcLayout().expanded) {
            activity.arcMenu.collapse();
        }
        // 880001 is the id addArcLockView gives ArcLockView, and lock_by_arc_view must exist in
        // the layout. The lock view is removed only if present, so calling this twice is harmless.
        View view = activity.findViewById(R.id.lock_by_arc_view).findViewById(880001);
        if (view != null) {
            ((LinearLayout) activity.findViewById(R.id.lock_by_arc_view)).removeView(view);
        }
    }

    public static ArrayList getCollageItems(ParentCollageActivity activity) {
        return activity.collageItems;
    }

    public static ImageView getAlignMiddleView(ParentCollageActivity activity) {
        return activity.alignMiddleView;
    }

    public static ImageView getAlignRightView(ParentCollageActivity activity) {
        return activity.alignRightView;
    }

    public static ImageView getAlignVhView(ParentCollageActivity activity) {
        return activity.alignVhView;
    }

    public static RelativeLayout getEditTextBtn(ParentCollageActivity activity) {
        return activity.editTextBtn;
    }

    public static RelativeLayout getContentLayout(ParentCollageActivity activity) {
        return activity.contentLayout;
    }

    public static RelativeLayout getColorButtonLayout(ParentCollageActivity activity) {
        return activity.colorButtonLayout;
    }

    public static RelativeLayout getBgButtonLayout(ParentCollageActivity activity) {
        return activity.bgButtonLayout;
    }

    public static RelativeLayout getEffectPanelLayout(ParentCollageActivity activity) {
        return activity.effectPanelLayout;
    }

    /**
     * effectAdapter lists the files of the current sticker page.
     */
    public static EffectAdapter getPathAdapter(ParentCollageActivity activity) {
        return activity.effectAdapter;
    }

    public static void setPathAdapter(ParentCollageActivity activity, EffectAdapter adapter) {
        activity.effectAdapter = adapter;
    }

    public static void setResultBitmap(ParentCollageActivity activity, Bitmap bitmap) {
        activity.previewBitmap = bitmap;
    }

    // False once the save screen is closed again
    public static void setSavingFlag(ParentCollageActivity activity, boolean saving) {
        activity.savePending = saving;
    }

    // 1 is the app's own files folder, 0 the public Pictures folder
    public static boolean isSaveInternal(ParentCollageActivity activity) {
        return activity.getSharedPreferences("SHARE_PREF", 0).getInt("PREFER_PICTURE_PATH", 0) == 1;
    }

    // A collage made for a calling app is saved like any other
    private void prepareFilterSave() {
    }

    // One cell per sticker group not deleted, plus the hidden cell at each end
    private void computeContainerMargin() {
        // Reads the sticker group list from the config file in assets; a null array leaves the
        // count at 2.
        JSONArray groups = AssetsUtil.readJsonArray(getAssets(), AssetsUtil.getStickerConfigName());
        containerMargin = 2;
        // Each group counts unless its deleted flag is set: five groups with one deleted give 2 +
        // 4 = 6.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            if (!getSharedPreferences("SHARE_PREF_PRELOAD_STICKERS", 0)
                    .getBoolean("SHARE_PREF_KEY_STICKER_DELETED" + groups.optJSONObject(i).optString("id"), false)) {
                containerMargin++;
            }
        }
    }

    public static PanelHolder getSettingsPanel(ParentCollageActivity activity) {
        return activity.mainHolder;
    }

    public static Integer getTipsType(ParentCollageActivity activity) {
        return activity.tipsType;
    }

    /**
     * Starts the text editor for a new text, with empty "before" text; a result on request 4 adds
     * the text through addTextFromIntent.
     */
    private void openTextEditor() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("before", "");
        intent.putExtras(bundle);
        intent.setClass(this, DecorateTextEditActivity.class);
        startActivityForResult(intent, 4);
    }

    public static LinearLayout getTipsLayout(ParentCollageActivity activity) {
        return activity.tipsLayout;
    }

    /**
     * Marks the save as failed: stops the placeholder progress, sets the button to -1 and shows
     * the failure text. The share board then refuses to share the file.
     */
    private void onSaveFailure() {
        saveComplete = false;
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        saveProgressButton.setProgress(-1);
        saveHint.setText(R.string.saved_fail_upper);
    }

    /**
     * Reads savePending, which only showSavePanel sets.
     */
    public static boolean isSavePending(ParentCollageActivity activity) {
        return activity.savePending;
    }

    /**
     * Stops the placeholder progress, then runs the button from its current value to 100 in 150 ms
     * and shows the saved text when that ends. saveComplete is set before the animation starts.
     */
    private void animateSaveSuccess() {
        saveComplete = true;
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        ValueAnimator progressAnimator = ValueAnimator.ofInt(saveProgressButton.getProgress(), 100);
        progressAnimator.setDuration(150L);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer progress = (Integer) animation.getAnimatedValue();
                ParentCollageActivity.this.saveProgressButton.setProgress(progress);
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getStatusText(ParentCollageActivity.this).setText(R.string.saved_upper);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        progressAnimator.start();
    }

    /**
     * Reads saveComplete: true after animateSaveSuccess, false after onSaveFailure.
     */
    public static boolean isSaveComplete(ParentCollageActivity activity) {
        return activity.saveComplete;
    }

    /**
     * Opens the save and share screen with a 300 ms transition.
     */
    private void showSavePanel() {
        savePending = true;
        layoutShareViews(findViewById(R.id.rl_save), findViewById(R.id.grid_collage_main_container), 300);
    }

    public static UMShareListener getShareListener(ParentCollageActivity activity) {
        return activity.shareListener;
    }

    // Drops image items whose source file or asset no longer exists
    private void removeInvalidItems() {
        // Nothing is checked without items or before the collage container exists.
        if (collageItems == null || collageItems.size() <= 0 || collageLayout == null) {
            return;
        }
        ArrayList<CollageItem> invalidItems = new ArrayList<>();
        CollageItem item;
        for (int i = 0; i < collageItems.size(); i++) {
            item = collageItems.get(i);
            item.getId();
            if (item.getType() == DecorateItemView.TYPE_IMAGE) {
                String path = item.getImagePath();
                int id = item.getId();
                if (path == null) {
                    continue;
                }
                int from = item.getImagePathType();
                boolean notExist;
                // Path type 1 is an asset path; any other type is a file path.
                if (from == 1) {
                    notExist = !ImageUtils.assetExists(this, path);
                } else {
                    notExist = !ImageUtils.fileExists(path);
                }
                if (notExist) {
                    View view = collageLayout.findViewById(id);
                    if (view != null) {
                        collageLayout.removeView(view);
                        // The edit buttons may belong to the removed view, so they are removed as
                        // well.
                        DecorateItemView.removeEditButtons(collageLayout);
                    }
                    invalidItems.add(item);
                }
            }
        }
        // Items are removed after the scan, so the loop's indices stay valid while iterating.
        for (CollageItem invalid : invalidItems) {
            if (collageItems.contains(invalid)) {
                collageItems.remove(invalid);
            }
        }
    }

    public static HorizontalScrollView getScrollView(ParentCollageActivity activity) {
        return activity.frameScroll;
    }

    /**
     * Looks up each original photo path in MediaStore and passes the date taken of the first one
     * found to setDateFromMillis, which splits it into year, month and day.
     */
    private void restoreDateTaken() {
        for (int i = 0; i < originalReturnIds.size(); i++) {
            try {
                Cursor cur = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[]{originalReturnIds.get(i)},
                        null);
                // The query matches rows whose DATA column equals the path.
                boolean found = cur != null && cur.getCount() > 0 && cur.moveToFirst();
                if (found) {
                    setDateFromMillis(cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                // Returns after the first path with a matching row. A later path is queried when
                // an earlier one has no row or its query threw.
                if (found) {
                    return;
                }
            } catch (SQLiteException e) {
                e.toString();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    public static SubStickerListView getEditorPanel(ParentCollageActivity activity) {
        return activity.editorPanel;
    }

    /**
     * Hides the drag view and empties both rects. It runs on pause and at the start of every back
     * press, so no drag is left half done.
     */
    private void clearDragState() {
        View view = dragView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        if (clipBounds != null) {
            clipBounds.setEmpty();
        }
        if (dragBounds != null) {
            dragBounds.setEmpty();
        }
    }

    public static FrameLayout getCollageContainer(ParentCollageActivity activity) {
        return activity.collageLayout;
    }

    private void initCollageMenu() {
        if (activeFrame == null) {
            activeFrame = new CollageElementUtil(this);
        }
    }

    public static AnimatorSet getAnimatorSet(ParentCollageActivity activity) {
        return activity.animatorSet;
    }

    /**
     * Builds the font list: the default typeface and its bold form, then every file in
     * assets/fonts. The display name drops a .ttf or .otf extension case-insensitively, so
     * "Lobster.TTF" shows as "Lobster". If listing the folder fails, the adapter is built from the
     * entries added so far.
     */
    private void loadFonts() {
        ArrayList typefaces = new ArrayList<>();
        ArrayList<String> fontNames = new ArrayList<>();
        try {
            String[] fonts = this.getResources().getAssets().list("fonts");
            typefaces.add(Typeface.DEFAULT);
            fontNames.add(this.getString(R.string.sub_text_font_default));
            typefaces.add(Typeface.DEFAULT_BOLD);
            fontNames.add("DEFAULT_BOLD");

            for (int i = 0; i < fonts.length; i++) {
                String fontName = fonts[i];
                typefaces.add(BitmapCache.getTypeface(this, "fonts/" + fontName));
                if (fontName.toLowerCase(Locale.getDefault()).contains(".ttf")) {
                    fontNames.add(fontName.substring(0, fontName.toLowerCase(Locale.getDefault()).indexOf(".ttf")));
                } else if (fontName.toLowerCase(Locale.getDefault()).contains(".otf")) {
                    fontNames.add(fontName.substring(0, fontName.toLowerCase(Locale.getDefault()).indexOf(".otf")));
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.fontListAdapter = FontListAdapter.create(this, typefaces, fontNames);
        this.fontListView.setAdapter(this.fontListAdapter);
    }

    public static RelativeLayout getOverlayLayout(final ParentCollageActivity activity) {
        return activity.overlayLayout;
    }

    public static String getOutputPath(final ParentCollageActivity activity) {
        return activity.outputPath;
    }

    public static int getDraftId(final ParentCollageActivity activity) {
        return activity.draftId;
    }

    public static ArrayList getTempFiles(final ParentCollageActivity activity) {
        return activity.pendingPaths;
    }

    public static boolean isAutoSave(final ParentCollageActivity activity) {
        return activity.isAutoSave;
    }

    public static int getDbId(ParentCollageActivity activity) {
        return activity.dbId;
    }

    /**
     * Builds the share board with eight share buttons, whose keywords shareBoardListener handles,
     * and shows it in the activity's root layout. mainHolder is replaced, so animateTransition and
     * animateOutToPreview work on the newest board.
     */
    private void openShareBoard() {
        ShareImage shareImage = new ShareImage(this, R.drawable.ic_action_share);
        UMShareAPI.get(this);
        RateHelper.putVersionedStringPref(this, "clickshare", "save_display");
        this.mainHolder = new PanelHolder(this).withText("hello").withMedia(shareImage)
                .addButton("instagram_name", "instagram_name", "share1", "instagram")
                .addButton("facebook_name", "facebook_name", "share2", "fackbook")
                .addButton("whatsApp_name", "whatsApp_name", "share4", "WhatsApp")
                .addButton("moment_name", "moment_name", "share_wx_mm", "moment")
                .addButton("twitter_name", "twitter_name", "share3", "twitter")
                .addButton("LINE_name", "LINE_name", "share7", "LINE")
                .addButton("pinterest_name", "pinterest_name", "share6", "pinterest")
                .addButton("more_name", "more_name", "share8", "more").setShareboardclickCallback(this.shareBoardListener);
        this.mainHolder.show((RelativeLayout) this.findViewById(R.id.photo_collage_activity_layout));
    }

    /**
     * True when any of the font, color or background tabs is selected.
     */
    private boolean hasSelectedPanel() {
        return this.contentLayout.isSelected() || this.contentLayout.isSelected() || this.colorButtonLayout.isSelected() || this.bgButtonLayout.isSelected();
    }

    /**
     * Shows the saving text and runs a placeholder progress from 1 to 100 over ten seconds. The
     * real outcome cancels it through animateSaveSuccess or onSaveFailure.
     */
    private void startSaveProgress() {
        this.saveHint.setText(R.string.saving_upper);
        this.saveHint.setTextColor(Color.rgb(22, 248, 235));
        this.saveProgressButton.setProgress(0);
        this.animator = ValueAnimator.ofInt(1, 100);
        this.animator.setDuration(10000L);
        this.saveProgressButton.setIndeterminateProgressMode(true);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final Integer value = (Integer) animation.getAnimatedValue();
                ParentCollageActivity.this.saveProgressButton.setProgress((int) value);
            }
        });
        this.animator.start();
    }

    /**
     * Returns to the default state: main menu shown, mode 1, layout tab selected with its panel
     * open, and the subclass's edge controls hidden.
     */
    private void resetEditor() {
        this.setBottomBarVisible(false);
        this.mode = 1;
        this.setAlignSelection(true, false, false);
        this.setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
        this.hideEditingControls();
    }

    // The base editor has no handles of its own; GridCollageActivity hides its edge handles here
    public void hideEditingControls() {
    }

    /**
     * selectedIndex gets the theme's action bar height in pixels, used as the drag offset: 56 dp
     * at density 3 gives 168 px. It is 0 when the attribute does not resolve.
     */
    public void initToolbar() {
        this.setSupportActionBar(this.toolbar = this.findViewById(R.id.toolbar));

        this.actionBar = getSupportActionBar();
        this.selectedIndex = 0;
        TypedValue typedValue = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            this.selectedIndex = TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }
    }

    /**
     * Back through the toolbar only works once a share transition exists and has finished.
     */
    public void setupBackButton() {
        this.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ParentCollageActivity.getAnimatorSet(ParentCollageActivity.this) != null && !ParentCollageActivity.getAnimatorSet(ParentCollageActivity.this).isRunning()) {
                    ParentCollageActivity.this.onBackPressed();
                }
            }
        });
    }

    /**
     * Refills selectedIds with the two values of colors.
     */
    public void resetColors() {
        if (this.selectedIds != null) {
            this.selectedIds.clear();
            for (int color : colors) {
                this.selectedIds.add(color);
            }
        }
    }

    public boolean hasCallingPackage() {
        return hasCallingPackage;
    }

    public boolean isEditAction() {
        return isEditAction;
    }

    public boolean isFromGallery() {
        return fromGallery;
    }

    public boolean isFromGalleryPackage() {
        return fromGalleryPackage;
    }

    public boolean isSendAction() { return isSendAction; }

    public boolean isSendMultipleAction() {
        return isSendMultipleAction;
    }

    /**
     * Closes the bottom panels when the layout button or the fourth tool button is selected, or
     * when the sticker mix panel is visible, and reports whether it did.
     */
    public boolean hideBottomPanels() {
        if (this.alignPanelButton != null && this.alignPanelButton.isSelected()) {
            this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
            this.setAlignSelection(false, false, false);
            return true;
        }
        if (this.fourthToolButton != null && this.fourthToolButton.isSelected()) {
            this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
            this.setAlignSelection(false, false, false);
            return true;
        }
        if (this.bottomPanel2 != null && this.bottomPanel2.getVisibility() == View.VISIBLE) {
            this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
            this.setAlignSelection(false, false, false);
            return true;
        }
        return false;
    }

    /**
     * Each back press undoes one level. The drag state is always cleared; then sticker edit mode
     * is left, else the floating selection is cleared, else a bottom panel is closed. Returns
     * false only when nothing was undone, so onBackPressed may leave.
     */
    public boolean consumeBackPress() {
        this.clearDragState();
        if (this.effectAdapter != null && this.effectAdapter.isEditMode()) {
            this.effectAdapter.setShowing(false);
            return true;
        }
        if (findSelectedIndex(getItems()) != -1) {
            getEditController().clearSelection();
            return true;
        }
        return this.hideBottomPanels();
    }

    /**
     * The lock view fills lock_by_arc_view (-1 is MATCH_PARENT for both sizes).
     */
    public void addArcLockView() {
        View arcLockView = new ArcLockView(this);
        arcLockView.setId(880001);
        ((LinearLayout)this.findViewById(R.id.lock_by_arc_view)).addView(arcLockView, -1, -1);
    }

    /**
     * Added only once, since addViewToLayout skips an id that is already present.
     */
    public void showTouchBlocker() {
        addViewToLayout(getContentLayout(), new TouchBlockerView(this), ID_SECOND_VIEW);
    }

    public void showDismissOverlay() {
        addViewToLayout(getPreviewLayout(), new ChromeDismissView(this), ARC_VIEW_ID);
    }

    /**
     * Rebuilds the editor from originalReturnIds. The old views and bitmaps are released,
     * imagePaths is replaced from the list, the layout panel is reopened and the used effect names
     * are forgotten. Without originalReturnIds, only the release happens.
     */
    public void reloadFiles() {
        this.releaseViews();
        System.gc();
        if (this.originalReturnIds != null) {
            this.setImagePaths(this.originalReturnIds.toArray(new String[this.originalReturnIds.size()]));
            if (this.imagePaths == null || this.imagePaths.length == 0) {
                super.onBackPressed();
            }
            this.setAlignSelection(true, false, false);
            this.setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
            this.mode = 1;
            this.setupPageView();
            this.isBusy = false;
            isVisible = true;
            this.effectNames.clear();
        }
    }

    /**
     * Puts a freshly refreshed layout cell into scrollView and scrolls it into view.
     */
    public void setupPageView() {
        this.itemChangeListener = this.getCellAt(1);
        this.itemChangeListener.refresh();
        this.scrollView.removeAllViews();
        if (this.itemChangeListener != null) {
            this.scrollView.addView(this.itemChangeListener);
        }
        scrollToPanel(this.itemChangeListener, this.scrollView);
    }

    /**
     * Walks the list backwards, so remove(index) does not shift items still to visit. Each item's
     * view and its layers' views are removed and their bitmaps recycled, then the dismiss overlay
     * is removed.
     */
    public void removeAllItems() {
        int index;
        CollageItem subCollageItem;
        DecorateItemView decorateItemView;
        for (index = this.collageItems.size() - 1; index >= 0; index--) {
            CollageItem collageItem = this.collageItems.get(index);
            decorateItemView = this.findViewById(collageItem.getId());
            if (decorateItemView != null) {
                if (this.getCollageLayout().indexOfChild(decorateItemView) != -1) {
                    this.getCollageLayout().removeView(decorateItemView);
                }
                ImageUtils.recycleImageViewBitmap(decorateItemView.getImageView());
            }
            this.collageItems.remove(index);
            CollageItem[] layers = collageItem.getLayers();
            if (layers != null) {
                int length = layers.length;
                for (int layerIndex = 0; layerIndex < length; layerIndex++) {
                    subCollageItem = layers[layerIndex];
                    decorateItemView = this.findViewById(subCollageItem.getId());
                    if (decorateItemView != null) {
                        this.getCollageLayout().removeView(decorateItemView);
                        ImageUtils.recycleImageViewBitmap(decorateItemView.getImageView());
                    }
                }
            }
        }
        this.hideDismissOverlay();
    }

    /**
     * Halves the size of the layout, text and sticker main buttons, using the icon dimensions as
     * the base.
     */
    public void resizeBottomButtons() {
        final ViewGroup.LayoutParams layoutParams = this.alignPanelButton.getLayoutParams();
        layoutParams.width = (int) (this.getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_w) * 0.5);
        layoutParams.height = (int) (this.getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_h) * 0.5);
        this.alignPanelButton.setLayoutParams(layoutParams);
        final ViewGroup.LayoutParams layoutParams2 = this.alignLeftButton.getLayoutParams();
        layoutParams2.width = (int) (this.getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_w) * 0.5);
        layoutParams2.height = (int) (this.getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_h) * 0.5);
        this.alignLeftButton.setLayoutParams(layoutParams2);
        final ViewGroup.LayoutParams layoutParams3 = this.alignCenterButton.getLayoutParams();
        layoutParams3.width = (int) (this.getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_w) * 0.5);
        layoutParams3.height = (int) (this.getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_h) * 0.5);
        this.alignCenterButton.setLayoutParams(layoutParams3);
    }

    /**
     * Opens the image picker with the current paths on request 100; its result rebuilds the
     * editor. Without paths, the editor leaves instead.
     */
    public void openFilePicker() {
        if (this.originalReturnIds != null) {
            this.setAlignSelection(false, false, false);
            final Intent launchIntent = ImageUtils.createLaunchIntent(this, this.getColumnCount());
            launchIntent.putStringArrayListExtra("FilePath", originalReturnIds);
            this.startActivityForResult(launchIntent, 100);
        } else {
            super.onBackPressed();
        }
    }

    // 1: gc, 2: deferred activity result, 3: save finished, 4/5/7: save failures
    @Override
    public void handleMessage(Message msg) {
        int index = 0;
        if (msg.what == 1) {
            System.gc();
        } else if (msg.what == 3) {
            if (this.isEditable() || this.exitAfterSave) {
                this.finish();
            }
        } else if (msg.what == 4) {
            onSaveFailure();
            Toast.makeText(this, R.string.storage_islimited, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 5) {
            onSaveFailure();
            Toast.makeText(this, R.string.compress_bitmap_failed, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 7) {
            onSaveFailure();
            Toast.makeText(this, R.string.save_fail_system_error, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 2) {
            // Replays the deferred result; the request code branches of onActivityResult run now.
            this.onActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
            // drop queued messages up to and including this one
            while (this.pendingMessages.size() > 0) {
                if (msg == this.pendingMessages.get(index)) {
                    this.pendingMessages.remove(index);
                    break;
                }
                // Entries before the replayed message are dropped too: with pending [A, B, C] and
                // B replayed, A and B are removed and C stays.
                this.pendingMessages.remove(index);
            }
        }
    }

    public void hideTouchBlocker() {
        removeChildView(getContentLayout(), ID_SECOND_VIEW);
    }

    /**
     * Also removes the click listeners ChromeDismissView gave the toolbar and the bottom layout.
     */
    public void hideDismissOverlay() {
        removeChildView(getPreviewLayout(), ARC_VIEW_ID);
        findViewById(R.id.toolbar).setOnClickListener(null);
        findViewById(R.id.bottom_layout).setOnClickListener(null);
    }

    public void loadCurrentStickerPage() {
        loadStickerImage(getCurrentPage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 5566 result shows the filters but does not return, so the request code handling below
        // still applies.
        if (resultCode == 5566) {
            showFilterDialog();
        }
        // Request 6 returning OK ends the editor.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            finish();
            return;
        }
        // outside collage mode the result is replayed later through the handler
        if (!isCollageMode() && this.handler != null) {
            Message message = Message.obtain(this.handler, 2);
            message.arg1 = requestCode;
            message.arg2 = resultCode;
            message.obj = data;
            pendingMessages.add(message);
            // The 1 ms delay only defers the replay to a later handler turn. The request code
            // branches below run at the replay, once the collage is ready.
            this.handler.sendMessageDelayed(message, 1L);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Share activities report back to the share library here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Request 3 returns a picked sticker.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                addStickerFromIntent(data);
            }
        } else if (requestCode == 4) {
            if (resultCode == -1) {
                this.addTextFromIntent(data);
            }
        } else if (requestCode == 5) {
            if (resultCode == -1) {
                this.updateTextFromIntent(data);
            }
        } else if (requestCode == 8) {
            if (resultCode == -1 && this.editorPanel != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.isSnapEnabled != ImageUtils.hasAccountsPermission(this)) {
                    this.isSnapEnabled = ImageUtils.hasAccountsPermission(this);
                }
                this.setSelectedEffect(this.editorPanel.getId(this.currentPage));
                ImageUtils.consumeUpdateStickerFlag(this);
            }
        } else if (requestCode == 14) {
            if (resultCode == 11) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && !bundle.isEmpty()) {
                        String stickerId = bundle.getString("sticker_id");
                        if (stickerId != null) {
                            this.setSelectedEffect(stickerId);
                            ImageUtils.consumeUpdateStickerFlag(this);
                        }
                    }
                } else {
                    clearTextSelection();
                    ImageUtils.consumeUpdateStickerFlag(this);
                }
            }
        } else if (requestCode == 50) {
            if (resultCode == -1) {
                hasResult = true;
                String[] selectedImagePaths = data.getStringArrayExtra("FilePath");
                if (tapImageIndex < this.originalReturnIds.size()) {
                    this.originalReturnIds.set(tapImageIndex, selectedImagePaths[0]);
                }
                if (selectedImagePaths[0] != null && selectedImagePaths[0].endsWith(".gif")) {
                    this.gridImageViews[this.tapImageIndex].getDrawable();
                }
            }
        } else if (requestCode == 100 || requestCode == 291) {
            // Picker result: the selection replaces originalReturnIds and the editor is rebuilt,
            // and returning skips the effect bookkeeping below. A cancelled pick leaves the
            // editor.
            if (requestCode == 100) {
                if (resultCode == -1) {
                    if (data != null) {
                        String[] selectedImagePaths = data.getStringArrayExtra("FilePath");
                        if (originalReturnIds != null)
                            this.originalReturnIds.clear();
                        else
                            this.originalReturnIds = new ArrayList<>(selectedImagePaths.length);

                        Collections.addAll(this.originalReturnIds, selectedImagePaths);
                        reloadFiles();
                        return;
                    }
                } else {
                    super.onBackPressed();
                }
            }
            // Reached for requests 291 and 100. It reads extras and the data URI of a successful
            // result that carries an intent. Each effect name is recorded once, then the saved
            // file is announced and media-scanned.
            if (resultCode == -1 && data != null) {
                hasResult = true;
                String effect = data.getStringExtra("fx_final_save_effect");
                if (!effectNames.contains(effect)) {
                    effectNames.add(effect);
                }
                ImageUtils.notifyFileSaved(this, data.getData().toString());
                ImageUtils.scanMediaFile(this, Uri.parse(data.getData().toString()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the save screen is open.
        if (savePending) {
            return;
        }
        // While the preview is hidden, back adds the edge handles instead of leaving.
        if (getPreviewLayout().getVisibility() == View.INVISIBLE) {
            addHandleButtons();
            return;
        }
        if (bottomBar3.getVisibility() == View.INVISIBLE) {
            setBottomBarVisible(true);
        }

        // Leaving sets RESULT_FIRST_USER (1) as the result.
        if (!consumeBackPress()) {
            if (isSelectionMode) {
                int current = this.currentMode;
            }
            this.setResult(RESULT_FIRST_USER);
            super.onBackPressed();
        }
    }

    /**
     * Each main tab has a button and a surrounding layout, and both route to the same tab number:
     * 1 layout, 2 the fourth tool, 3 text, 4 sticker.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == this.alignPanelButton.getId() || view.getId() == mainLayoutPanel.getId()) {
            handleTabClick(view, 1);
            return;
        }
        if (id == this.fourthToolButton.getId() || view.getId() == undoLayout.getId()) {
            handleTabClick(view, 2);
            return;
        }
        if (id == this.alignLeftButton.getId() || view.getId() == mainTextPanel.getId()) {
            handleTabClick(view, 3);
            return;
        }
        if (id == this.alignCenterButton.getId() || view.getId() == mainStickerPanel.getId()) {
            handleTabClick(view, 4);
            return;
        }
    }

    /**
     * canvasWidth holds the orientation and canvasHeight the smallest width, both from onCreate.
     * The activity recreates itself unless the smallest width is unchanged and the orientation
     * stored at creation is 1 (portrait).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.canvasHeight != newConfig.smallestScreenWidthDp || this.canvasWidth != 1) {
            this.recreate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration conf = getResources().getConfiguration();
        // Stored for onConfigurationChanged and for the rescale check in addItemsToLayout.
        canvasWidth = conf.orientation;
        canvasHeight = conf.smallestScreenWidthDp;
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        Window window = getWindow();
        // Full screen, and the keyboard neither resizes nor pans the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The subclass layout must be set before initToolbar and initViews look up views.
        setContentView(getLayoutId());
        initToolbar();
        // The subclass layout is refreshed here only on a display other than the default one.
        if (!(getWindowManager().getDefaultDisplay().getDisplayId() == Display.DEFAULT_DISPLAY))
            refreshLayout();

        this.changed = ImageUtils.isSdCardDirectoryPresent(this);

        if (this.changed) {
            this.countN = 1;
        } else {
            this.countN = 0;
        }

        resetColors();

        initViews();

        this.handler = new CollageHandler(this);

        // Turns a single data or stream URI into a one-element CollageStringPathArray extra, so
        // the first branch below also handles shared images.
        recoverPathFromIntent(getIntent());

        Intent intent = getIntent();
        // Each launch action is also written back as an extra flag.
        if (intent.getAction() != null) {
            this.isEditAction = intent.getAction().equals(Intent.ACTION_EDIT);
            if (this.isEditAction) {
                intent.putExtra("FromActionEdit", true);
            }
            this.isSendAction = intent.getAction().equals(Intent.ACTION_SEND);
            if (this.isSendAction) {
                intent.putExtra("FromActionSend", true);
            }

            this.isSendMultipleAction = intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE);
            if (this.isSendMultipleAction) {
                intent.putExtra("FromActionSendMultiple", true);
            }

        }
        this.exitAfterSave = intent.getBooleanExtra("INTENT_EXIT_AFTER_SAVE", false);
        this.callingPackage = intent.getStringExtra("CallingPackageName");
        this.hasCallingPackage = this.callingPackage != null;
        // fromGalleryPackage is true only for the one caller package named here.
        this.fromGalleryPackage = "com.bramerel.gallery".equals(this.callingPackage);
        if (intent.hasExtra("CollageStringPathArray")) {
            this.fromGallery = getIntent().getBooleanExtra("PhotoGallery", false);
            if (Intent.ACTION_MAIN.equalsIgnoreCase(getIntent().getAction())) {
                this.callingPackage = "com.bramerel.gallery";
                this.isAligned = true;
            }
            this.fromFileManager = getIntent().getBooleanExtra("PhotoFileManager", false);
            this.fromPromotion = getIntent().getBooleanExtra("PhotoCollagePromotion", false);
            this.pendingIndex = getIntent().getIntExtra("PhotoCollageNotifyID", -1);
            this.debugTime = getIntent().getLongExtra("PhotoCollageDebugTime", 0L);
            ArrayList paths = getIntent().getStringArrayListExtra("CollageStringPathArray");
            if (paths == null) {
                paths = new ArrayList<>();
            }
            // At most nine paths are kept: twelve paths keep the first nine.
            if (paths.size() <= 9) {
                this.originalReturnIds = paths;
            } else {
                this.originalReturnIds = new ArrayList<>(paths.subList(0, 9));
            }

            // Promotion launches fetch the first photo's date taken and, with a db_id extra, the
            // draft record id.
            if (this.fromPromotion) {
                this.restoreDateTaken();
                if (intent.hasExtra("db_id")) {
                    this.dbId = intent.getIntExtra("db_id", -1);
                    this.prepareDraftValues(this.dbId);
                }
            }

            this.setImagePaths(originalReturnIds.toArray(new String[originalReturnIds.size()]));
        } else if (intent.hasExtra("REEDIT")) {

            // A re-edit intent is parsed by the subclass. handleIntent must leave imagePaths
            // non-null, because its length is read next.
            isAnimating = true;
            this.handleIntent(intent);
            if (this.originalReturnIds == null) {
                this.originalReturnIds = new ArrayList<>(this.imagePaths.length);
            }
            Collections.addAll(this.originalReturnIds, this.imagePaths);
        } else if (intent.hasExtra("draft")) {
            this.isDraft = true;
            this.currentMode = getIntent().getIntExtra("draft", -1);
            if (isDraft) {
                // The draft bundle replaces savedInstanceState, so restoreState below restores the
                // draft. The draft intent must carry this bundle.
                savedInstanceState = getIntent().getBundleExtra("draft_bundle");
                this.draftId = getIntent().getIntExtra("draft_id", -1);
                this.draftCategory = savedInstanceState.getInt("DRAFT_CATEGORY", -1);
                this.fromDraftBundle = savedInstanceState.getBoolean("FROM_DRAFT_BUNDLE", false);
                this.currentFilePath = savedInstanceState.getString("DRAFT_THUMBNAIL");
                this.inProgress = savedInstanceState.getBoolean("filter", false);
                this.myWorksId = savedInstanceState.getInt("INTENT_EXTRA_MY_WORKS_ID", -1);
                this.exportPath = savedInstanceState.getString("title");
                if (inProgress)
                    this.dirty = true;
            }

        }

        if (intent.hasExtra("request_save_location")) {
            // Static, so this save location override also applies to later editor instances.
            picturesDir = new File(intent.getStringExtra("request_save_location"));
        }

        if (intent.hasExtra("request_save_filename")) {
            outputPath = intent.getStringExtra("request_save_filename");
        }

        // Panels start closed; restoreState can reopen the layout panel when it was visible.
        this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
        setAlignSelection(false, false, false);
        if (savedInstanceState != null) {
            this.pendingBundle = savedInstanceState;
            restoreState(savedInstanceState);
        }

        // Needs originalReturnIds, which restoreState has just read from the draft.
        if (this.isDraft && this.draftCategory != -1) {
            this.restoreDateTaken();
        }

        // With no images, the editor backs out.
        if (this.imagePaths == null) {
            this.imagePaths = new String[0];
            super.onBackPressed();
        } else if (this.imagePaths.length == 0)
            super.onBackPressed();

        this.resetEditor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
        // State is captured before releaseViews nulls gridImageViews and imagePaths;
        // onSaveInstanceState may still pick it up.
        this.saveState(this.savedState = new Bundle());

        this.releaseViews();

        FontListAdapter.clearCache();
        this.fontListAdapter = null;
        // Queued results are dropped and the handler reference is cleared.
        this.pendingMessages.clear();
        this.handler = null;

        if (this.handlerThread != null) {
            // Stops the save thread. Both references are cleared, so a later save would start a
            // fresh thread.
            this.handlerThread.quit();
            this.handlerThread = null;
            this.threadHandler = null;
        }

        BitmapCache.clear();

        if (this.effectAdapter != null) {
            this.effectAdapter.release();
            this.effectAdapter = null;
        }

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        System.gc();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // reloadFiles rebuilds from the current originalReturnIds; the new intent is stored, but
        // its extras are not parsed here.
        setIntent(intent);
        this.reloadFiles();
    }

    @Override
    public void onPause() {
        super.onPause();

        ActivityStatsHelper.onPause(this);
        // Delivery of deferred results pauses. The messages stay in pendingMessages, and onResume
        // posts them again.
        this.handler.removeMessages(2);
        this.clearDragState();

    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityStatsHelper.onResume(this);
        // Fonts are loaded when no cached adapter exists; otherwise the cached adapter is bound to
        // this activity.
        if (FontListAdapter.getInstance() == null)
            this.loadFonts();
        else
            this.fontListAdapter.bind(this);

        // A detached handler is replaced so messages reach this activity.
        if (this.handler.isDetached()) {
            this.handler = new CollageHandler(this);
        }

        // Re-post pending messages that the handler no longer holds
        if (this.pendingMessages.size() > 0) {
            for (int b = 0; b < this.pendingMessages.size(); b++) {
                Message p = this.pendingMessages.get(b);
                if (!this.handler.hasMessages(p.what, p.obj)) {
                    Message a = Message.obtain(handler, 2);
                    a.obj = p.obj;
                    this.handler.sendMessageDelayed(a, 1L);
                }
            }
        }

        // When a sticker update flag was set, the sticker panel is rebuilt at the current page and
        // scrolled into view.
        if (ImageUtils.consumeUpdateStickerFlag(this) && this.editorPanel != null) {
            this.initStickerPanel(this.editorPanel.getId(currentPage));
            this.scrollToStickerPanel(this.editorPanel, this.frameScroll);
        }

        if (this.fontPopup != null && this.fontPopup.isShowing()) {
            this.fontPopup.dismiss();
        }

        this.setupBackButton();
        // Home leaves with RESULT_CANCELED unless a save is in progress.
        this.findViewById(com.bramerel.in.photo.collage.R.id.return_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!ParentCollageActivity.isSavePending(ParentCollageActivity.this)) {
                    ParentCollageActivity.this.setResult(RESULT_CANCELED);
                    ParentCollageActivity.this.finish();
                }
            }
        });

        // Files may have been deleted while the editor was in the background.
        removeInvalidItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The snapshot from onDestroy is used once; otherwise state is taken now.
        if (this.savedState != null) {
            outState.putAll(this.savedState);
            this.savedState = null;
        } else {
            this.saveState(outState);
        }

        outState.putInt("tapimageindex", this.imagePathIndex);
        outState.putBoolean("template_visible", this.alignPanelButton.isSelected());
        outState.putInt("INTENT_TEMPLATE_INDEX", this.getTemplateIndex());

        // Floating items use the same key scheme that restoreFloatingViews reads.
        if (this.collageItems != null && this.collageItems.size() > 0) {
            this.saveFloatingViewsBundle(outState, this.collageItems);
        }
        outState.putStringArrayList("USED_FX_LIST_KEY", this.effectNames);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (isExporting) {
            isExporting = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isExporting = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Missing item views are created once the window has focus, and the selected item's edit
        // buttons are placed again.
        if (hasFocus) {
            this.addItemsToLayout(this.getItems(), this.getCollageLayout());
            if (this.isVisible) {
                this.isVisible = false;
            }
            DecorateItemView _dragView = this.findSelectedView(this.getItems());
            if (_dragView != null) {
                _dragView.setupButtons(this, this.getCollageLayout());
            }
        }
    }

    public static int findSelectedIndex(ParentCollageActivity activity, ArrayList list) {
        return activity.findSelectedIndex(list);
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setDirty(ParentCollageActivity activity, boolean ready) {
        return activity.isDirty = ready;
    }

    /**
     * Lists all files below the given folder, recursively and sorted, skipping sticker.json.
     * Returns null when the folder does not exist.
     */
    public static ArrayList<String> listImagePaths(String path) {
        ArrayList<String> list = new ArrayList<>();
        File root = new File(path);
        if (!root.exists())
            list = null;
        else {
            File[] contents = root.listFiles();
            if (contents != null) {
                for (int index = 0; index < contents.length; index++) {
                    File fulldir = contents[index];
                    // Subfolders are listed recursively and merged; sticker.json files are skipped
                    // at every level.
                    if (fulldir.isDirectory())
                        list.addAll(listImagePaths(fulldir.getPath()));
                    else if (!fulldir.getName().equalsIgnoreCase("sticker.json"))
                        list.add(fulldir.getPath());
                }
            }
        }
        // The merged list is sorted as strings: "a/b.png" comes before "a/c/a.png".
        if (list != null)
            Collections.sort(list);

        return list;
    }

    private void setSelectedEffect(String effectId) {
        this.selectedEffectId = effectId;
    }

    /**
     * Picks the sticker page for stickerId and builds a new sticker list view. The five preset
     * groups that are not deleted become pages numbered from 1 + countN. The matching group's page
     * wins, an unknown id ends on the last group's page, and a null id gives page 1.
     */
    private void initStickerPanel(String stickerId) {
        this.computeContainerMargin();
        ArrayList list = new ArrayList<>();
        String[] presetStickerIds = new String[] {
                "st02092315010", "st02092315009", "st02092315005", "st02092315007",
                "st02092415001"
        };
        int index = 0;
        while (index < presetStickerIds.length) {
            String id = presetStickerIds[index];
            if (!getSharedPreferences("SHARE_PREF_PRELOAD_STICKERS", 0).getBoolean("SHARE_PREF_KEY_STICKER_DELETED" + id, false))
                list.add(new PreloadedStickerGroup(id, Boolean.valueOf(true)));

            ++index;
        }
        // With countN 1 and no group deleted, the third group gives page 2 + 1 + 1 = 4, and an
        // unknown id gives 4 + 1 + 1 = 6.
        int i = 0, size = 0;
        while (i < list.size()) {
            PreloadedStickerGroup si = (PreloadedStickerGroup) list.get(i);
            if (stickerId != null) {
                if (stickerId.equalsIgnoreCase(si.first) && ((Boolean) si.second).booleanValue()) {
                    size = i + 1 + countN;
                    break;
                } else
                    size = i + 1 + countN;
            }
            i++;
        }
        this.currentPage = size != 0 ? size : 1;
        // Once the panel is ready, it replaces the sticker scroll content and the current page is
        // loaded.
        this.editorPanel = new SubStickerListView(this, containerMargin, this, new Runnable() {

            @Override
            public void run() {
                ParentCollageActivity.getScrollView(ParentCollageActivity.this).removeAllViews();
                ParentCollageActivity.getScrollView(ParentCollageActivity.this).addView(ParentCollageActivity.getEditorPanel(ParentCollageActivity.this));
                ParentCollageActivity.this.loadCurrentStickerPage();
            }
        });

    }

    /**
     * Page 0 has no file list: any running task is cancelled and the adapter released. For other
     * pages, page 1 lists the storage root (type 3) when the SD card directory exists. Otherwise
     * the page's own path is an asset folder (type 1) when its thumbnail entry is "asset", and a
     * storage folder (type 2) when it is not.
     */
    private void loadStickerImage(int page) {

        if (page == 0) {
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask.progressBar.setVisibility(View.GONE);
                this.loadTask = null;
            }

            if (this.effectAdapter != null) {
                this.effectAdapter.release();
                this.effectAdapter = null;
            }
            this.layout_gridview.setAdapter(null);
        } else {
            String path = "";
            int type = 0;
            ProgressBar progressBar = null;
            if (this.changed && page == 1) {

                path = ImageUtils.getStorageRootPath(this);
                type = 3;
                progressBar = this.editorPanel.getProgressBar(page);
            } else {
                path = this.editorPanel.paths[page];
                if ("asset".equalsIgnoreCase(this.editorPanel.thumbnails[page])) {
                    type = 1;
                    progressBar = this.editorPanel.getProgressBar(page);
                } else {
                    type = 2;
                    progressBar = this.editorPanel.getProgressBar(page);
                }
            }
            // Only one load runs: the previous task is cancelled and its progress bar hidden
            // first.
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask.progressBar.setVisibility(View.GONE);
                this.loadTask = null;
            }
            this.loadTask = new LoadImagesTask(path, type, progressBar);
            this.loadTask.execute(new Integer[] {
                Integer.valueOf(page)
            });
        }
    }

    /**
     * Gravity values 3, 17 and 5 are LEFT, CENTER and RIGHT. Vertical text is first switched to
     * horizontal through showTextRotateDialog. Setting the text again re-lays it out with the new
     * gravity before the buttons are placed and the element is written.
     */
    @SuppressLint("RtlHardcoded")
    private void alignTextItem(int alignment) {
        DecorateItemView idTextView = getSelectedTextView();
        if (idTextView != null && idTextView.getType() == DecorateItemView.TYPE_TEXT) {
            DecorateTextView dtv = idTextView.getTextView();
            String txt = dtv.getText().toString();
            if (dtv.getOrientationType() == 2) {
                this.showTextRotateDialog();
            }

            if (alignment == 1) {
                dtv.setGravity(3);
                setAlignViewStates(true, false, false, false);
            } else if (alignment == 2) {
                dtv.setGravity(17);
                setAlignViewStates(false, true, false, false);
            } else if (alignment == 3) {
                dtv.setGravity(5);
                setAlignViewStates(false, false, true, false);
            }
            dtv.setText(txt);

            DecorateItemView.removeEditButtons(getCollageLayout());
            idTextView.setupButtons(this, getCollageLayout());
            CollageElementUtil.updateTextElement(idTextView, getItems(), indexOfItemById(idTextView.getId()));
        }
    }

    /**
     * Acts only when the text is not already in the requested orientation. showTextRotateDialog
     * flips between 1 and 2, so the argument only decides whether to act.
     */
    private void applyTextOrientation(int orientations) {

        DecorateItemView idTextViewBack = getSelectedTextView();
        if (idTextViewBack != null && idTextViewBack.getType() == DecorateItemView.TYPE_TEXT) {
            DecorateTextView dtv = idTextViewBack.getTextView();

            if (dtv != null) {
                if (dtv.getOrientationType() == orientations) return;
                showTextRotateDialog();
            }
        }
    }

    private void prepareDraftValues(int id) {
        ContentValues contentValues = new ContentValues(1);
    }

    public FontListAdapter getFontListAdapter() {

        return this.fontListAdapter;
    }

    public ListView getListView() {
        return this.fontListView;
    }

    /**
     * imagePaths must be set; releaseViews makes it null.
     */
    public int getImageCount() {
        return this.imagePaths.length;
    }

    public SeekBar getFirstSeekBar() {
        return colorAlphaSeekBar;
    }

    /**
     * Builds the sticker panel at page 1.
     */
    public SubStickerListView createStickerPanel() {
        initStickerPanel(null);
        return editorPanel;
    }

    public SeekBar getSecondSeekBar() {
        return colorShadowSeekBar;
    }

    public SeekBar getThirdSeekBar() {
        return bgAlphaSeekBar;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public View getColorPreviewView() {
        return colorPreview;
    }

    /**
     * Starts the visual side of a save. The selection is cleared before the preview layout is
     * drawn into previewBitmap, which replaces and recycles the previous one. The preview is then
     * swapped for an image of that bitmap before the share board slides in. 400 becomes the
     * transition duration in milliseconds.
     */
    public void beginSave() {
        this.saveComplete = false;
        this.savePending = true;

        this.getEditController().clearSelection();
        this.findViewById(com.bramerel.in.photo.collage.R.id.rl_save).setVisibility(View.VISIBLE);
        this.saveHint.setText(com.bramerel.in.photo.collage.R.string.saving_upper);
        this.saveProgressButton.setVisibility(View.VISIBLE);
        this.saveIcon.setVisibility(View.INVISIBLE);

        this.getPreviewLayout().setDrawingCacheEnabled(true);
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
        }
        this.previewBitmap = Bitmap.createBitmap(this.getPreviewLayout().getDrawingCache());
        this.getPreviewLayout().setDrawingCacheEnabled(false);

        this.getPreviewLayout().setVisibility(View.INVISIBLE);
        this.editControlLayout.setVisibility(View.INVISIBLE);
        this.resultImageView.setVisibility(View.VISIBLE);
        this.resultImageView.setImageBitmap(this.previewBitmap);
        this.saveProgressButton.setProgress(0);
        this.layoutShareViews(
                this.findViewById(com.bramerel.in.photo.collage.R.id.rl_save),
                this.findViewById(com.bramerel.in.photo.collage.R.id.grid_collage_main_container),
                400);
    }

    /**
     * The first value is for the layout panel, the second for the text bar, the third for the
     * sticker bar and its mix panel. Hiding the sticker bar also clears its grid selection.
     */
    public void setPanelVisibility(int visibleToInvisible, int goneTovisible, int invisibleToTemplate) {
        this.overlayView.setVisibility(visibleToInvisible);
        bottomBar2.setVisibility(goneTovisible);
        this.bottomBar4.setVisibility(invisibleToTemplate);
        this.bottomPanel2.setVisibility(invisibleToTemplate);
        if (this.effectAdapter != null && invisibleToTemplate == View.GONE) {
            this.effectAdapter.setSelectionVisible(false);
            this.effectAdapter.notifyDataSetChanged();
        }
    }

    public void selectPage(int page) {
        this.switchToPage(page);
    }

    /**
     * Asks for a resolution when none is stored (-1) or when mode is 1; otherwise saves with the
     * stored resolution and save location. Nothing happens while the progress dialog is showing.
     */
    public void showResolutionDialog(final int mode) {

        if (this.progressDialog != null && this.progressDialog.isShowing()) return;
        final int displayResolution = getSharedPreferences("SHARE_PREF", 0).getInt("PREFER_PICTURE_RESOLUTION", -1);
        final int setPicturePath = getSharedPreferences("SHARE_PREF", 0).getInt("PREFER_PICTURE_PATH", 0);

        if (displayResolution == -1 || mode == 1) {
            ImageUtils.showSavingResolutionDialog(this, new StyledDialog.SingleChoiceCallback() {

                @Override
                public boolean onSelection(StyledDialog dialog, View view, int which, CharSequence text) {
                    // This listener is not attached to any spinner, so its selectedPosition is 0,
                    // and 0, the public Pictures folder, is stored as the save location.
                    ItemSelectedListener l = new ItemSelectedListener();
                    int sizeToSet = ParentCollageActivity.this.getResources()
                            .getIntArray(com.bramerel.in.photo.collage.R.array.picture_resolution_list)[which];
                    ParentCollageActivity.this.saveImageWithPrefs(sizeToSet, l.selectedPosition);
                    return false;
                }
            }, displayResolution);
        } else
            this.saveImageWithPrefs(displayResolution, setPicturePath);
    }

    /**
     * Page 0 opens the filter dialog when the rationale check allows it. Any other page loads
     * unless its progress bar shows a load already running.
     */
    public void switchToPage(int index) {
        if (index == 0) {
            if (!ImageUtils.shouldShowRationale(this, 2)) return;
            this.showFilterDialog();
        } else {
            ProgressBar progressBar = this.editorPanel.getProgressBar(index);
            if (progressBar.getVisibility() != View.VISIBLE) {
                this.setCurrentPage(index);
                this.loadStickerImage(index);
            }
        }
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
        if (this.editorPanel != null) {
            this.editorPanel.layoutCells();
        }
    }

    public int[] getBorderColors() {
        return this.colors;
    }

    public void setPreviewIndex(int index) {
        this.question_index = index;
        if (this.editorState != null) {
            this.editorState.refresh();
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public int getTemplateIndex() {
        return this.activeIndex;
    }

    public void setRequestedIndex(int index) {
        this.itemToLoadIndex = index;
    }

    public void setTapImageIndex(int index) {
        this.imagePathIndex = index;
    }

    /**
     * Returns the first item whose view is selected, or null.
     */
    public CollageItem getSelectedItem() {
        ArrayList<CollageItem> items = getItems();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                View view = findViewById(items.get(i).getId());
                if (view != null && view.isSelected()) {
                    return items.get(i);
                }
            }
        }
        return null;
    }

    public String getDefaultFontName() {
        return getString(R.string.sub_text_font_default);
    }

    public ArrayList<CollageItem> getItems() {
        ArrayList<CollageItem> items = this.collageItems;
        if (items != null) {
            return items;
        }
        return null;
    }

    public FrameLayout getCollageLayout() {
        FrameLayout layout = collageLayout;
        if (layout != null) {
            return layout;
        }
        return null;
    }

    /**
     * The controller is created on first use.
     */
    public CollageElementUtil getEditController() {
        initCollageMenu();
        return activeFrame;
    }

    /**
     * Handles request 5; empty text is ignored. With a viewId, that view gets the new text, is
     * refitted to the container and has its element written, and linked layers get the same text.
     * Without one, the selected view is updated.
     */
    private void updateTextFromIntent(Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        String afterText = extras.getString("after", "");
        if (afterText.isEmpty()) {
            return;
        }
        int viewId = extras.getInt("viewId", -1);
        if (viewId != -1) {
            DecorateItemView textView = (DecorateItemView) getCollageLayout().findViewById(viewId);
            if (textView != null) {
                int outsidePadding = getResources().getDimensionPixelSize(R.dimen.collage_padding_outside_size);
                int buttonWidth = getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);
                textView.getTextView().setText(afterText);
                TextStyleManager.reset();
                CollageItem item = findItemById(viewId);
                CollageItem[] linkedItems = null;
                if (item != null) {
                    linkedItems = item.getLayers();
                    int width = collageLayout.getWidth();
                    int doublePadding = outsidePadding * 2;
                    fitTextToBounds(textView, width - doublePadding - buttonWidth,
                            collageLayout.getHeight() - doublePadding - buttonWidth, item.getLayoutScale());
                }
                attachOnLayout(textView);
                CollageElementUtil.updateTextElement(textView, getItems(), indexOfItemById(viewId));
                // items linked to the edited one show the same text
                if (linkedItems != null) {
                    for (int i = 0; i < linkedItems.length; i++) {
                        int linkedId = linkedItems[i].getId();
                        ((DecorateItemView) getCollageLayout().findViewById(linkedId)).getTextView().setText(afterText);
                    }
                }
            }
        } else {
            getSelectedTextView().getTextView().setText(afterText);
        }
    }

    /**
     * A tip stays eligible until its shown count reaches 3; tipsRunnable increments the counts.
     */
    public void showTips() {
        SharedPreferences sharedPreferences = getSharedPreferences("tipsData", 0);
        ArrayList<Integer> tips = new ArrayList<>();
        if (getLayoutId() == R.layout.grid_collage_activity) {
            if (sharedPreferences.getBoolean("tipsState_collage_activity", true)) {
                if (sharedPreferences.getInt("tipsOpenTimes_collage_activity_text1", 0) < 3) {
                    tips.add(0);
                }
                if (sharedPreferences.getInt("tipsOpenTimes_collage_activity_text2", 0) < 3) {
                    tips.add(1);
                }
            }
            tips.size();
        }
        if (sharedPreferences.getBoolean("tipsState_template_activity", true)
                && sharedPreferences.getInt("tipsOpenTimes_template_activity", 0) >= 3) {}
    }

    /**
     * Stores the template index and redraws the layout cell.
     */
    public void setSelectedIndex(int index) {
        this.activeIndex = index;
        if (this.itemChangeListener != null) {
            this.itemChangeListener.refresh();
        }
    }

    public void setColorIndex(int index) {
        this.lastColorIndex = index;
        if (this.activeTextEditor != null) {
            this.activeTextEditor.refresh();
        }
    }

    public void setAlphaState(int state) {
        this.alphaState = state;
        //clear alpha attr
        if (alphaState != 2 && imagePaths != null && gridImageViews != null) {
            // The loop is bounded by imagePaths, so gridImageViews must have at least that many
            // entries.
            for (int i = 0; i < imagePaths.length; i++) {
                if (gridImageViews[i] != null) {
                    gridImageViews[i].setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Id of the selected text tab, or -1.
     */
    public int getSelectedButtonId() {
        if (contentLayout.isSelected()) {
            return contentLayout.getId();
        }
        else if (colorButtonLayout.isSelected()) {
            return colorButtonLayout.getId();
        }
        else if (bgButtonLayout.isSelected()) {
            return bgButtonLayout.getId();
        }
        return -1;
    }

    /**
     * Returns any selected floating view, text or image; callers check the type.
     */
    public DecorateItemView getSelectedTextView() {
        ArrayList<CollageItem> items = getItems();
        if (items != null)
            return findSelectedView(items);
        return null;

    }

    public int getAlphaState() {
        return alphaState;
    }

    /**
     * INVISIBLE rather than GONE keeps the menu's space. DragTouchListener and onBackPressed treat
     * INVISIBLE as the text bar being open.
     */
    private void setMainMenuVisible(boolean needToShow) {
        if (needToShow) {
            bottomBar3.setVisibility(View.VISIBLE);
        }
        else {
            bottomBar3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds and wires the editor views. Order matters: loadFonts needs fontListView, and
     * collageLayout comes from the subclass's getContentLayout, which must be ready by this point.
     * Swatch 0 of both the color and background panels starts selected.
     */
    public void initViews() {
        currentTypeface = Typeface.createFromAsset(this.getAssets(), "gotham-medium.otf");

        overlayView = findViewById(R.id.includeSubLayout);
        scrollView = findViewById(R.id.hsSubLayoutTems);
        scrollView.setVisibility(View.VISIBLE);

        bottomBar2 = findViewById(R.id.includeSubText);
        listContainer = findViewById(R.id.includeSubTextFont);
        fontListView = findViewById(R.id.lvSubTextFont);
        fontListView.setOnItemClickListener(fontItemClickListener);
        loadFonts();
        previewLayout = findViewById(R.id.includeSubTextColor);
        colorIcons = new ImageView[13];
        colorIcons[0] = findViewById(R.id.ivSubTextChooseColor0);
        colorIcons[1] = findViewById(R.id.ivSubTextChooseColor1);
        colorIcons[2] = findViewById(R.id.ivSubTextChooseColor2);
        colorIcons[3] = findViewById(R.id.ivSubTextChooseColor3);
        colorIcons[4] = findViewById(R.id.ivSubTextChooseColor4);
        colorIcons[5] = findViewById(R.id.ivSubTextChooseColor5);
        colorIcons[6] = findViewById(R.id.ivSubTextChooseColor6);
        colorIcons[7] = findViewById(R.id.ivSubTextChooseColor7);
        colorIcons[8] = findViewById(R.id.ivSubTextChooseColor8);
        colorIcons[9] = findViewById(R.id.ivSubTextChooseColor9);
        colorIcons[10] = findViewById(R.id.ivSubTextChooseColor10);
        colorIcons[11] = findViewById(R.id.ivSubTextChooseColor11);
        colorIcons[12] = findViewById(R.id.ivSubTextChooseColor12);
        for (int i = 0; i < colorIcons.length; i++) {
            colorIcons[i].setOnClickListener(colorClickListener);
        }
        colorIcons[0].setImageResource(R.drawable.pc_text_color_fgselected);
        // The text alpha bar and the background alpha bar share alphaSeekBarChangeListener, which
        // tells them apart by identity.
        colorAlphaSeekBar = alphaSeekBar = findViewById(R.id.sbSubTextColorAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(alphaSeekBarChangeListener);
        colorShadowSeekBar = seekbar2 = findViewById(R.id.sbSubTextColorShadow);
        seekbar2.setOnSeekBarChangeListener(itemSeekBarChangeListener);
        gridLayout = findViewById(R.id.includeSubTextBg);
        bgAlphaSeekBar = seekbar3 = findViewById(R.id.sbSubTextBgAlpha);
        seekbar3.setOnSeekBarChangeListener(alphaSeekBarChangeListener);
        bottomImageViews = new ImageView[9];
        bottomImageViews[0] = findViewById(R.id.ivSubTextChooseBg0);
        bottomImageViews[1] = findViewById(R.id.ivSubTextChooseBg1);
        bottomImageViews[2] = findViewById(R.id.ivSubTextChooseBg2);
        bottomImageViews[3] = findViewById(R.id.ivSubTextChooseBg3);
        bottomImageViews[4] = findViewById(R.id.ivSubTextChooseBg4);
        bottomImageViews[5] = findViewById(R.id.ivSubTextChooseBg5);
        bottomImageViews[6] = findViewById(R.id.ivSubTextChooseBg6);
        bottomImageViews[7] = findViewById(R.id.ivSubTextChooseBg7);
        bottomImageViews[8] = findViewById(R.id.ivSubTextChooseBg8);

        for (int i = 0; i < bottomImageViews.length; i++) {
            bottomImageViews[i].setOnClickListener(textBgClickListener);
        }

        bottomImageViews[0].setBackgroundResource(R.drawable.pc_text_bg_selected);
        int p = getResources().getDimensionPixelSize(R.dimen.sub_text_bg_p);
        bottomImageViews[0].setPadding(p, p, p, p);


        bottomBar4 = findViewById(R.id.includeSubSticker);
        stickerGrid = findViewById(R.id.gvSubSticker);

        alignLayout = findViewById(R.id.layoutSubTextAlign);
        alignLayout.setVisibility(View.GONE);
        alignLeftView = findViewById(R.id.ivSubTextAlignLeft);
        alignLeftView.setOnClickListener(toolClickListener);
        alignMiddleView = findViewById(R.id.ivSubTextAlignMiddle);
        alignMiddleView.setOnClickListener(toolClickListener);
        alignRightView = findViewById(R.id.ivSubTextAlignRight);
        alignRightView.setOnClickListener(toolClickListener);
        alignVhView = findViewById(R.id.ivSubTextAlignVH);
        alignVhView.setOnClickListener(toolClickListener);
        bottomPanel = findViewById(R.id.includeSubTextMix);
        bottomPanel.setVisibility(View.GONE);
        editTextBtn = findViewById(R.id.layoutSubTextKeyboard);
        editTextBtn.setOnClickListener(toolClickListener);
        editTextBtn.setSelected(false);
        contentLayout = findViewById(R.id.layoutSubTextFont);
        contentLayout.setOnClickListener(toolClickListener);
        contentLayout.setSelected(false);
        colorButtonLayout = findViewById(R.id.layoutSubTextColor);
        colorButtonLayout.setOnClickListener(toolClickListener);
        colorButtonLayout.setSelected(false);
        bgButtonLayout = findViewById(R.id.layoutSubTextBg);
        bgButtonLayout.setOnClickListener(toolClickListener);
        bgButtonLayout.setSelected(false);
        effectPanelLayout = findViewById(R.id.layoutSubTextHide);
        effectPanelLayout.setOnClickListener(toolClickListener);

        bottomPanel2 = findViewById(R.id.includeSubStickerMix);
        bottomPanel2.setVisibility(View.GONE);
        frameScroll = findViewById(R.id.hsSubStickerMenu);
        frameScroll.removeAllViews();

        bottomBar3 = findViewById(R.id.layoutMainMenu);

        mainLayoutPanel = findViewById(R.id.layoutMainLayout);
        mainLayoutPanel.setOnClickListener(this);

        mainTextPanel = findViewById(R.id.layoutMainText);
        mainTextPanel.setOnClickListener(this);

        mainStickerPanel = findViewById(R.id.layoutMainSticker);
        mainStickerPanel.setOnClickListener(this);

        alignPanelButton = findViewById(R.id.btnMainLayout);
        alignPanelButton.setOnClickListener(this);
        alignPanelButton.setSelected(false);

        alignLeftButton = findViewById(R.id.btnMainText);
        alignLeftButton.setOnClickListener(this);
        alignLeftButton.setSelected(false);

        alignCenterButton = findViewById(R.id.btnMainSticker);
        alignCenterButton.setOnClickListener(this);
        alignCenterButton.setSelected(false);

        collageLayout = getContentLayout();

        dragView = findViewById(R.id.dragview);
        saveHint = findViewById(R.id.save_hint);
        saveIcon = findViewById(R.id.save_icon);
        saveProgressButton = findViewById(R.id.circularButton);
        resultImageView = findViewById(R.id.image_resultview);
        editControlLayout = findViewById(R.id.collage_edit_control_layout);
    }

    /**
     * Handles request 4: creates a text item, which is registered in collageItems, and adds its
     * view. Promotion launches also shift it by posX and posY mapped through the view's matrix;
     * missing keys count as 0.
     */
    public void addTextFromIntent(Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        String afterText = extras.getString("after", "");
        if (afterText.isEmpty()) {
            return;
        }
        DecorateItemView textViews = createTextItem(afterText);
        if (getCollageLayout().indexOfChild(textViews) == -1) {
            getCollageLayout().addView(textViews);
        }


        CollageElementUtil controller = getEditController();
        // The element's selected flag follows fromPromotion.
        if (fromPromotion) {
            controller.setElementSelected(textViews.getId(), true);
        }
        else {
            controller.setElementSelected(textViews.getId(), false);
        }
        if (fromPromotion) {

            final float[] array = new float[2];
            int newX = extras.getInt("posX");
            int newY = extras.getInt("posY");
            array[0] = newX;
            array[1] = newY;
            textViews.getMatrix().mapVectors(array);
            textViews.setTranslationX(textViews.getTranslationX() + array[0]);
            textViews.setTranslationY(textViews.getTranslationY() + array[1]);
        }

    }

    /**
     * Closes whichever bottom panel is visible and clears the text tabs; returns whether a panel
     * was open.
     */
    public boolean hideSubPanels() {

        boolean aboutHide = false;
        if (overlayView.getVisibility() == View.VISIBLE ||
            bottomBar2.getVisibility() == View.VISIBLE ||
            bottomBar4.getVisibility() == View.VISIBLE) {


            setPanelVisibility(View.GONE, View.GONE, View.GONE);
            setTabSelection(false, false, false);
            aboutHide = true;

        }
        return aboutHide;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Recycles grid and floating view bitmaps, clears the arrays and paths, removes every floating
     * item, and resets the color, step and max counters to 0.
     */
    public void releaseViews() {
        if (gridImageViews != null) {
            for (int i = 0; i < gridImageViews.length; i++) {
                ImageUtils.recycleImageViewBitmap(gridImageViews[i]);
            }
            gridImageViews = null;
        }
        if (textViews != null) {
            for (DecorateItemView textView : textViews) {
                if (textView != null) {
                    ImageUtils.recycleImageViewBitmap(textView.getImageView());
                }
            }
            textViews = null;
        }
        if (imagePaths != null) {
            imagePaths = null;
        }
        removeAllItems();
        lastColorIndex = lastStep = maxCount = 0;
    }

    /**
     * Example: [border1, text, border2, image] becomes [border1, border2, text, image].
     */
    public void sortItemsByType(ArrayList<CollageItem> collageItems) {
        if (collageItems == null || collageItems.isEmpty()) {
            return;
        }
        // items whose type is not 12 move to the end, keeping their order
        ArrayList<CollageItem> removedItemList = new ArrayList<>();
        for (int i = collageItems.size() - 1; i >= 0; i--) {
            CollageItem item = collageItems.get(i);
            if (item.getType() != DecorateItemView.TYPE_BORDER) {
                collageItems.remove(item);
                removedItemList.add(0, item);
            }
        }

        for (int i = 0; i < removedItemList.size(); i++) {
            collageItems.add(removedItemList.get(i));
        }

    }

    /**
     * Handles a picked sticker; no sticker is added while 15 visible images already exist.
     * pathType 1 loads from assets, 2 and 3 from a downloaded path, and createPathItem registers
     * the item before its view is added.
     */
    private void addStickerFromIntent(Intent data) {
        if (data != null) {
            if (getEditController().countVisibleImages() >= 15) {
                Toast.makeText(this, getString(R.string.sticker_number_exceed, 15), Toast.LENGTH_SHORT).show();
            } else {
                DecorateItemView sticker = null;
                Bundle bundle = data.getExtras();

                if (bundle != null && !bundle.isEmpty()) {
                    String imagePath = bundle.getString("imagePath", "");

                    int type = bundle.getInt("pathType");

                    if (!imagePath.isEmpty() && type != 0) {
                        try {
                            switch (type) {
                                case 1: {
                                    sticker = createPathItem(imagePath, 1);
                                    break;
                                }

                                case 2: {
                                    sticker = createPathItem(imagePath, 2);
                                    break;
                                }

                                case 3: {
                                    sticker = createPathItem(imagePath, 3);
                                    break;
                                }
                            }


                            if (getCollageLayout().indexOfChild(sticker) == -1) {
                                getCollageLayout().addView(sticker);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tab 1 toggles the layout panel and refreshes the layout, tab 2 only hides the edge controls,
     * tab 3 opens the text editor, and tab 4 toggles the sticker bar and builds the sticker panel
     * the first time. While inProgress is set, no tab opens anything.
     */
    private void handleTabClick(View v, int index) {
        switch (index) {
            case 1:
                hideEditingControls();

                if (!inProgress && imagePaths != null) {
                    mode = 1;

                    if (v.isSelected()) {
                        setAlignSelection(false, false, false);
                        setPanelVisibility(View.GONE, View.GONE, View.GONE);
                        return;
                    } else {
                        scrollToPanel(itemChangeListener, scrollView);
                        setAlignSelection(true, false, false);
                        setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
                    }
                }

                refreshLayout();
                break;

            case 2:
                hideEditingControls();
                break;

            case 3:
                hideEditingControls();
                if (!inProgress) {
                    initCollageMenu();
                    openTextEditor();
                }

                break;

            case 4:
                hideEditingControls();

                if (!inProgress) {
                    if (v.isSelected()) {
                        setAlignSelection(false, false, false);
                        setPanelVisibility(View.GONE, View.GONE, View.GONE);
                    } else {
                        setAlignSelection(false, false, true);
                        setPanelVisibility(View.GONE, View.GONE, View.VISIBLE);

                        if (frameScroll != null) {
                            if (frameScroll.getChildCount() == 0) {
                                editorPanel = createStickerPanel();

                                frameScroll.addView(editorPanel);

                                scrollToStickerPanel(editorPanel, frameScroll);
                            }
                        }
                    }
                    initCollageMenu();
                }
                break;
        }
    }

    /**
     * Each grid cell writes its own state under its index; without a grid, the bundle restored at
     * creation is copied forward.
     */
    public void saveState(Bundle outState) {
        if (imagePaths != null && gridImageViews != null) {
            for (int i = 0; i < imagePaths.length; i++) {
                if (gridImageViews[i] != null) {
                    gridImageViews[i].saveState(outState, i);
                }
            }
            outState.putStringArrayList("originalreturnid", originalReturnIds);
            outState.putStringArray("returnid", imagePaths);
        } else if (pendingBundle != null) {
            outState.putAll(pendingBundle);
        }
    }

    public int getLastColorIndex() {
        return lastColorIndex;
    }

    public int getLastStep() {
        return lastStep;
    }

    @Override
    public DecorateItemView createItemView(CollageItem item) {
        return createItemView(item, 1f);
    }

    /**
     * Builds a text view from a stored item at the given scale. The item is registered unless it
     * is already present or temporary. Horizontal text (orientation 1) is refitted to the
     * container, and position, scale and rotation come from the item.
     */
    public DecorateItemView createItemView(CollageItem item, float scaleFactor) {
        DecorateItemView itemView = new DecorateItemView(this, DecorateItemView.TYPE_TEXT, item.isKeepProportion(), item.isShowButtons());
        itemView.setId(item.getId());
        itemView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        final DecorateTextView textView = itemView.getTextView();

        if (textView != null) {
            String typefaceName = item.getTypefaceName();
            itemView.setTypefaceName(typefaceName);

            Typeface typeface = item.getTypeface() != null ? item.getTypeface() : FontListAdapter.getInstance().getTypeface(typefaceName);

            int padding = getResources().getDimensionPixelSize(R.dimen.collage_padding_outside_size);
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);

            applyTextStyle(itemView, item.getText(), item.getGravity(), item.getTextSize(), item.getTextColor(),
                    item.getTextStrokeWidth(), item.getStrokeColor(), typeface, item.isItalic(), item.isBold(),
                    item.getTextLineSpacingExtra(), item.getTextLineSpacingMultiplier(), item.getAlphas(),
                    item.getTextBackgroundColorIndex(), item.getShadowInfo(), scaleFactor, item.getTextOrientationType());

            if (collageItems != null && !collageItems.contains(item) && !item.isTemporary()) {
                collageItems.add(item);
            }
            if (item.isWrapContent()) {
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            int orientationType = textView.getOrientationType();
            if (orientationType == 1) {
                fitTextToBoundsScaled(itemView, collageLayout.getWidth() - 2 * padding - buttonWidth,
                        collageLayout.getHeight() - 2 * padding - buttonWidth, item.getTextSize(), scaleFactor);
            }

            applyItemTransform(itemView, item, scaleFactor);

            return itemView;
        } else {
            return null;
        }
    }

    private void setBottomPanelVisibility(int a, int b, int c) {
        listContainer.setVisibility(a);
        previewLayout.setVisibility(b);
        gridLayout.setVisibility(c);
    }

    /**
     * 3 stores the color index; 4 applies background index colorIndex and writes the element.
     */
    private void applyEditMode(int id, int colorIndex) {
        DecorateItemView itemView = getSelectedTextView();

        if (itemView != null) {
            switch (id) {
                case 3: {
                    setColorIndex(colorIndex);

                    break;
                }

                case 4: {
                    setPreviewIndex(colorIndex);
                    setTextBackground(itemView, colorIndex, 1f);
                    CollageElementUtil.updateTextElement(itemView, getItems(), indexOfItemById(itemView.getId()));

                    break;
                }
            }
        }
    }

    /**
     * Example: paths [A, B] with a swap of 0 and 1 become [B, A]; swapImages then gives cell 0
     * cell 1's drawable and path B, and the reverse.
     */
    public void swapImageIndices(int oldIndex, int newIndex) {
        if (!(oldIndex == -1 || newIndex == -1 || oldIndex == newIndex)) {
            String str = imagePaths[oldIndex];

            imagePaths[oldIndex] = imagePaths[newIndex];

            imagePaths[newIndex] = str;

            swapImages(true, oldIndex, newIndex, imagePaths[oldIndex], imagePaths[newIndex]);
        }
    }

    /**
     * Drops border items, walking backwards so removal skips none.
     */
    public void removeStaleItems(ArrayList<CollageItem> items) {
        if (items != null && !items.isEmpty()) {
            int i = items.size();

            while (--i >= 0) {
                CollageItem item = items.get(i);

                if (item.getType() == DecorateItemView.TYPE_BORDER) {
                    items.remove(i);
                }
            }
        }
    }

    /**
     * Returns null for an empty argument. Type 1 lists an asset folder, sorted, with each name
     * prefixed by the folder; type 2 lists a storage folder recursively; type 3 hides the panel's
     * second cell and returns null.
     */
    private ArrayList<String> loadPathsForType(int pathType, String argument) {
        ArrayList<String> paths = null;

        if (!(argument == null || argument.isEmpty())) {
            switch (pathType) {
                case 1: {
                    AssetManager assetManager = getAssets();

                    if (assetManager != null) {
                        try {
                            String[] arrFiles = assetManager.list(argument);

                            if (arrFiles != null) {
                                Arrays.sort(arrFiles);
                            }
                            for (int i = 0; i < arrFiles.length; i++) {
                                arrFiles[i] = argument + File.separator + arrFiles[i];
                            }
                            paths = new ArrayList<>(Arrays.asList(arrFiles));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case 2:
                    paths = listImagePaths(argument);

                    break;

                case 3: {
                    try {
                        editorPanel.setSecondCellVisible(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }

        return paths;
    }

    private int findSelectedIndex(ArrayList<CollageItem> items) {
        if (items != null && !items.isEmpty()) {
            for (int x = 0; x < items.size(); x++) {
                final View v = findViewById(items.get(x).getId());
                if (v != null && v.isSelected())
                    return x;
            }
        }
        return -1;
    }

    /**
     * Runs a save. It deselects items, prepares items that need it, marks the template and stores
     * the chosen resolution and location. It then starts the visual save on the UI and the file
     * write on the save thread. The file is named PCOLLAGE_ plus time and date (pattern
     * HHmmss_MMdd_yyyy) unless the intent fixed a name. The thread reports message 3 on success, 7
     * when no path came back, and always 1.
     */
    private void saveImageWithPrefs(int resolution, int savePathId) {
        final int selectedId = findSelectedViewId(collageItems);

        getEditController().setElementSelected(selectedId, false);

        ArrayList<CollageItem> items = getItems();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                CollageItem item = items.get(i);

                // prepareForSave runs only for items that are not wrap-content and have no
                // typeface name.
                if (item.isWrapContent() || item.getTypefaceName() == null) {
                    if (!item.isWrapContent()) {
                        item.prepareForSave();
                    }
                }
            }
        }

        int size = imagePaths.length;
        itemChangeListener.setSelection(getTemplateIndex());

        pendingPaths = new ArrayList<>();
        Configuration conf = new Configuration(getApplicationContext().getResources().getConfiguration());
        conf.setLocale(Locale.ENGLISH);
        getApplicationContext().createConfigurationContext(conf);

        // Holds only for GridCollageActivity with a calling package and none of the edit, send or
        // send-multiple actions.
        if (this instanceof GridCollageActivity
                && (isSendAction() || isEditAction() || hasCallingPackage() || isSendMultipleAction())
                && !isSendAction() && !isSendMultipleAction() && !isEditAction()) {
            prepareFilterSave();
        }

        SharedPreferences.Editor editor = getSharedPreferences("SHARE_PREF", 0).edit();

        editor.putInt("PREFER_PICTURE_RESOLUTION", resolution);

        editor.putInt("PREFER_PICTURE_PATH", savePathId);

        editor.apply();

        // The save thread starts on the first save and is reused afterwards.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("Saving");
            handlerThread.start();
        }
        beginSave();

        if (threadHandler == null) {
            threadHandler = new Handler(handlerThread.getLooper());
        }

        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                String tempFile = getOutputPath(ParentCollageActivity.this);
                if (tempFile == null) {
                    StringBuilder builder = StringUtils.newBuilder("PCOLLAGE_");
                    builder.append(new SimpleDateFormat("HHmmss_MMdd_yyyy", Locale.getDefault()).format(new Date()));
                    tempFile = builder.toString();
                }
                // The internal folder gets no MediaStore row; the public folder does.
                File filePath = isSaveInternal(ParentCollageActivity.this) ? filesDir : picturesDir;
                boolean toGallery = !isSaveInternal(ParentCollageActivity.this);
                String pathName = saveImage(getCollageContainer(ParentCollageActivity.this),
                        tempFile, filePath, resolution,
                        ".jpg", Bitmap.CompressFormat.JPEG, getTempFiles(ParentCollageActivity.this),
                        toGallery);
                if (pathName != null) {
                    dirty = false;
                    if ((isTemplate && currentMode == 1 && getDraftId(ParentCollageActivity.this) != -1) ||
                            (fromPromotion && getDbId(ParentCollageActivity.this) != -1)) {
                        int index = 0;
                        if (isTemplate) {
                            index = getDraftId(ParentCollageActivity.this);
                        } else {
                            index = getDbId(ParentCollageActivity.this);
                        }
                    }
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(7);
                }
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Mode 3 builds a color panel with colors.length cells, and mode 4 a background panel with 2 +
     * 1 + 6 = 9 cells. An existing panel is refreshed and reused unless it reports that it needs
     * rebuilding. A new panel is returned without being stored.
     */
    public ColorChangeListener getOrCreatePanel(int mode) {
        switch (mode) {
            case 3:
                activeViewId = colors.length;
                if (activeTextEditor != null && !activeTextEditor.needsRebuild(activeViewId, mode)) {
                    activeTextEditor.refresh();
                    return activeTextEditor;
                }
                return new ColorChangeListener(this, activeViewId, 3, 0, this);

            case 4:
                lastTouchY = colors.length + 1 + TEXT_BACKGROUND_DRAWABLES.length;
                if (editorState != null && !editorState.needsRebuild(lastTouchY, mode)) {
                    editorState.refresh();
                    return editorState;
                }
                return new ColorChangeListener(this, lastTouchY, 4, 1, this);
            default:
                return null;
        }

    }

    // Surrogate pairs and other symbols cover emoji.
    private boolean containsSpecialCharacter(String value) {
        // Any surrogate half counts, so a single emoji outside the basic plane is enough.
        char[] charsArray = value.toCharArray();
        boolean isExist;
        for (int i = 0; i < charsArray.length; i++) {
            int charType = Character.getType(charsArray[i]);
            if (charType == Character.SURROGATE || charType == Character.OTHER_SYMBOL) {
                isExist = true;
                return isExist;
            }
        }
        return false;
    }

    /**
     * Selects the layout, text and sticker main buttons, in that order.
     */
    public void setAlignSelection(boolean align, boolean drag, boolean panel) {
        alignPanelButton.setSelected(align);
        alignLeftButton.setSelected(drag);
        alignCenterButton.setSelected(panel);
    }

    /**
     * Turns a single-image launch into the path-list form. The URI comes from the data or
     * EXTRA_STREAM. A file URI gives its path directly, and others are resolved by ImageUtils. If
     * no path results, the intent is left unchanged.
     */
    private void recoverPathFromIntent(Intent intent) {
        if (!intent.hasExtra("CollageStringPathArray")) {
            ArrayList<String> originalReturnIds = null;
            Uri imageData = intent.getData();
            if (imageData == null && intent.hasExtra(Intent.EXTRA_STREAM)) {
                imageData = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            if (imageData != null) {
                String realPath = null;
                if (imageData.getScheme().equals("file")) {
                    realPath = imageData.getPath();
                } else {
                    try {
                        realPath = ImageUtils.getPathFromUri(this, imageData.toString());
                    } catch (Exception e) {
                        String message = "[recoverPathFromIntent]: " + e;
                    }
                }
                if (!TextUtils.isEmpty(realPath)) {
                    if (originalReturnIds == null) {
                        originalReturnIds = new ArrayList<>();
                    }
                    originalReturnIds.add(realPath);
                    intent.putStringArrayListExtra("CollageStringPathArray", originalReturnIds);
                }
            }
        }
    }

    /**
     * Runs 150 ms later, once the cell has been laid out, and reads the screen width again.
     */
    public void scrollToPanel(final GridCell panel, final HorizontalScrollView view) {
        final int xOffset = (getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_selected_w) / 2);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int posX = 0;
                if (panel != null) {
                    posX = panel.getChildPositionX();
                }
                if (panel instanceof ColorChangeListener) {
                    posX = panel.getChildPositionX();
                }
                int distance = posX - (displayMetrics.widthPixels / 2) + posX;
                try {
                    if (view != null && view.getScrollX() != distance) {
                        view.scrollTo(distance, 0);
                        return;
                    }
                    handler.postDelayed(this, 50);
                } catch (Exception exception) {

                }
            }
        }, 150);
    }

    /**
     * Scrolls so the panel's child position sits half a screen from the left edge: a child at 900
     * px on a 1080 px screen gives a scroll of 360.
     */
    public void scrollToStickerPanel(final SubStickerListView panel, final HorizontalScrollView view) {
        final int xOffset = (getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_selected_w) / 2);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int posX = 0;

                posX = panel.getChildPositionX();

                int distance = posX - (displayMetrics.widthPixels / 2);
                try {
                    if (view != null && view.getScrollX() != distance) {
                        view.scrollTo(distance, 0);
                        return;
                    }
                    handler.postDelayed(this, 50);
                } catch (Exception exception) {

                }
            }
        }, 150);
    }

    /**
     * Left, middle, right and vertical align views, in that order.
     */
    public void setAlignViewStates(boolean a, boolean b, boolean c, boolean d) {
        alignLeftView.setSelected(a);
        alignMiddleView.setSelected(b);
        alignRightView.setSelected(c);
        alignVhView.setSelected(d);
    }

    /**
     * Creates a sticker view with a fresh id. Its image width is the screen width times
     * SCALE_STEP, and ImageUtils gives the height for that width. The element built from the view
     * is added to collageItems.
     */
    public DecorateItemView createPathItem(String assetPath, int type) throws IOException {

        DecorateItemView itemView = new DecorateItemView(this, DecorateItemView.TYPE_IMAGE, true, true);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        itemView.setId(idCounter.getAndIncrement());

        DecorateImageView imageView = itemView.getImageView();

        if (imageView != null) {
            switch (type) {
                case 1: {
                    imageView.setImageAssetPath(assetPath);
                    break;
                }

                case 2:
                case 3: {
                    imageView.setImageDownloadPath(assetPath);
                    break;
                }
            }

            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);

            final int FULL_WIDTH = (int) (point.x * DecorateItemView.SCALE_STEP);
            int height = ImageUtils.getScaledImageHeight(this, assetPath, type, FULL_WIDTH);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FULL_WIDTH, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            imageView.setLayoutParams(params);

        }
        if (collageItems != null) {

            CollageItem childView = CollageElementUtil.createImageElement(itemView);

            collageItems.add(childView);
        }

        return itemView;
    }

    /**
     * position is 1-based here; the template index stored is position - 1.
     */
    public void applyPageSelection(int mode, int position, int pageId) {
        this.mode = mode;
        DecorateItemView.removeEditButtons(getCollageLayout());

        setSelectedIndex(position - 1);

        moveItem(mode, position);
    }

    public CollageItem findItemById(int id) {
        ArrayList<CollageItem> items = getItems();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                CollageItem item = items.get(i);

                if (item.getId() == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Removing and re-adding each view puts it last among the children, so the items are drawn on
     * top in list order.
     */
    public void bringItemsToFront(ArrayList<CollageItem> items, FrameLayout layout) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                View view = layout.findViewById(items.get(i).getId());

                if (view != null) {
                    layout.removeView(view);

                    layout.addView(view);
                }
            }
        }
    }

    /**
     * Mirrors an image horizontally. Values above 1000 are treated as a floating view id, looked
     * up in textViews and mirrored only when the selected element is flipped, after which its
     * element is written. Smaller values are grid cell indices, mirrored when the cell's flip flag
     * is not set.
     */
    public void flipImageAt(int index, String currentImagePath) {
        final int selectedId = findSelectedViewId(getItems());

        final CollageItem element = findItemById(selectedId);
        boolean textView = isOverLimit(index);
        if (textView) {
            int textId = indexOfCollageItem(index);

            if (textId != -1) {
                TaggedBitmapDrawable drawable = (TaggedBitmapDrawable) textViews[textId].getImageView().getDrawable();

                if (element != null && element.isFlipped()) {

                    Matrix matrix = new Matrix();
                    matrix.preScale(-1, 1);

                    Bitmap bitmap = ((TaggedBitmapDrawable) textViews[textId].getImageView().getDrawable()).getBitmap();
                    Bitmap texts = bitmap;
                    bitmap = Bitmap.createBitmap(texts, 0, 0,
                            texts.getWidth(), texts.getHeight(), matrix, true);

                    textViews[textId].getImageView().setSticker(bitmap, (TaggedBitmapDrawable) textViews[textId].getImageView().getDrawable());
                }

                CollageElementUtil.createOrUpdateImageElement(textViews[textId], getItems(),
                        indexOfItemById(textViews[textId].getId()));
            }

        } else if (gridImageViews[index] != null) {
            gridImageViews[index].getDrawable();
        }

        if (!textView && gridImageViews[index] != null && !gridImageViews[index].getFlipFlag()) {
            Bitmap bitmap = gridImageViews[index].getDrawable().getBitmap();
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            gridImageViews[index].setBitmapWithDrawable(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), gridImageViews[index].getDrawable(), false);
        }
    }

    @Override
    public AtomicInteger getIdGenerator() {
        return idCounter;
    }

    /**
     * Position in collageItems of the item with this id, or -1.
     */
    public int indexOfItemById(int id) {
        ArrayList<CollageItem> items = getItems();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Reads floatingViewCount items from the bundle, each with reflections.length layers, and
     * appends them to collageItems. A missing count reads as 0, so nothing is added.
     */
    public void restoreFloatingViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            CollageItem el;
            int viewCount = savedInstanceState
                    .getInt("floatingViewCount");
            int len;
            for (int index = 0; index < viewCount; index++) {
                el = readFloatingView(savedInstanceState, index, "");
                len = savedInstanceState.getInt("reflections.length[" + index + "]");
                if (len > 0) {
                    el.layers = new CollageItem[len];
                    for (int j = 0; j < len; j++) {
                        el.layers[j] = readFloatingView(savedInstanceState,
                                index, StringUtils.concat(
                                        ".reflection[", j, "]"));
                    }
                }

                if (collageItems != null)
                    collageItems.add(el);
            }
        }
    }

    /**
     * Looks up in MediaStore the path FileUtils builds from the app-files name. When no row
     * matches, the success animation runs on the UI thread and the path goes to the media scanner;
     * otherwise the save is marked failed. Either way, savePending is cleared.
     */
    private void saveCollageImage(int myWorksId, final String filename) {
        String filesPath = appFilesDir + "/" + filename + ".jpg";
        currentFilePath = picturesDir + "/" + filename + ".jpg";
        String delimiter = "/";
        // The last path segment is the file name: filename "abc" gives "abc.jpg".
        String[] segments = filesPath.split(delimiter);
        String mediaPath = FileUtils.buildMediaPath(filesPath, segments[segments.length - 1]);

        if (!isImageInMediaStore(mediaPath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ParentCollageActivity.onSaveSuccess(ParentCollageActivity.this);
                }
            });
            MediaScannerConnection.scanFile(this, new String[]{mediaPath},
                    new String[]{"image/*"}, null);
        } else {
            onSaveFailure();
        }
        savePending = false;
    }

    /**
     * Keys are the field name, the item index in brackets and the prefix: the type of item 2's
     * first layer is stored under "type[2].reflection[0]". Missing keys read as 0, false or null.
     */
    public CollageItem readFloatingView(Bundle state, int viewIndex,
                                        String keyPrefix) {
        String colorKey, inner = "]" + keyPrefix;

        CollageItem item = new CollageItem();
        int type = state.getInt("type[" + viewIndex + inner);
        item.setType(type);
        item.setId(state.getInt("id[" + viewIndex + inner));
        String content = state.getString("content[" + viewIndex + inner);
        item.setText(content);
        item.setTextColor(state.getInt("textColor[" + viewIndex + inner));

        colorKey = "strokeColor[" + viewIndex + inner;
        int colorValue = state.getInt(colorKey);

        if (colorValue == 0) {
            item.setStrokeColor(Integer.valueOf(0));
        } else {
            item.setStrokeColor(state
                    .getInt("strokeColor[" + viewIndex + inner));
        }

        item.setTypefaceName(state.getString("fontName[" + viewIndex + inner));
        item.setImageResId(state
                .getInt("imageResId[" + viewIndex + inner));
        item.setImagePath(state.getString("imagePath[" + viewIndex + inner));
        item.setImagePathType(state.getInt("imagePathType[" + viewIndex + inner));
        item.setScaleX(state.getFloat("scaleX[" + viewIndex + inner));
        item.setScaleY(state.getFloat("scaleY[" + viewIndex + inner));
        item.setTranslationX(state.getFloat("dx[" + viewIndex + inner));
        item.setTranslationY(state.getFloat("dy[" + viewIndex + inner));
        item.setRotation(state.getFloat("rotate[" + viewIndex + inner));
        item.setWidth(state.getInt("width[" + viewIndex + inner));
        item.setHeight(state.getInt("height[" + viewIndex + inner));
        item.setDefault(state.getBoolean("isDefault[" + viewIndex + inner));
        item.setTextSize(state.getFloat("textSize[" + viewIndex + inner));
        item.setItalic(state.getBoolean("italic[" + viewIndex + inner));
        item.setBold(state.getBoolean("bold[" + viewIndex + inner));
        item.setGravity(state.getInt("gravity[" + viewIndex + inner));
        item.setMovable(state.getBoolean("isMovable[" + viewIndex + inner));
        item.setEditable(state.getBoolean("isEditable[" + viewIndex + inner));
        item.setTextLineSpacingExtra(state.getFloat("textLineSpacingExtra["
                + viewIndex + inner));
        item.setTextLineSpacingMultiplier(state.getFloat("textLineSpacingMultiplier["
                + viewIndex + inner));
        item.textEdited = state.getBoolean("isTextEdited["
                + viewIndex + inner);
        item.setTextStrokeWidth(state.getFloat("textStrokeWidth["
                + viewIndex + inner));

        float[] alphaValues = new float[]{state.getFloat("alpha[0][" + viewIndex + inner),
                state.getFloat("alpha[1][" + viewIndex + inner)};
        item.setAlphas(alphaValues);
        item.setAlpha((state.getFloat("alpha[" + viewIndex + inner)));
        item.setTextBackgroundColorIndex(state.getInt("textBackgroundColorIndex["
                + viewIndex + inner));
        float[] shadowset = new float[]{state.getFloat("shadowInfo[0][" + viewIndex + inner),
                state.getFloat("shadowInfo[1][" + viewIndex + inner),
                state.getFloat("shadowInfo[2][" + viewIndex + inner),
                state.getFloat("shadowInfo[3][" + viewIndex + inner)};
        item.setShadowInfo(shadowset);

        String outer = "textOrientationType["
                + viewIndex + inner;
        item.setTextOrientationType(state.getInt(outer));
        outer = "textLineSpacingExtra["
                + viewIndex + inner;
        item.setTextLineSpacingExtra(state.getFloat(outer));
        outer = "xRatio["
                + viewIndex + inner;
        item.setFreeRatioX(state.getFloat(outer));
        outer = "yRatio["
                + viewIndex + inner;
        item.setFreeRatioY(state.getFloat(outer));

        outer = "filteType[" + viewIndex + inner;
        item.setFilterType(state.getInt(outer));
        outer = "isFlip[" + viewIndex + inner;
        item.setFlipped(state.getBoolean(outer));

        return item;
    }

    public void setTabSelection(boolean contentSelected, boolean colorSelected,
                                boolean bgSelected) {
        contentLayout.setSelected(contentSelected);
        colorButtonLayout.setSelected(colorSelected);
        bgButtonLayout.setSelected(bgSelected);
    }

    /**
     * Determine if any of the elements is currently selected
     *
     * @param items list of collage elements
     * @return id of selected element
     */

    public int findSelectedViewId(ArrayList<CollageItem> items) {

        if (items == null || items.isEmpty())
            return -1;

        View view;

        for (int index = 0; index < items.size(); index++) {
            view = findViewById(items.get(index).getId());
            if (view != null && view.isSelected())
                return items.get(index).getId();
        }
        return -1;
    }

    /**
     * Position in textViews of the view with this id, or -1; textViews must be set.
     */
    public int indexOfCollageItem(int resId) {

        for (int index = 0; index < textViews.length; index++) {
            if (textViews[index].getId() == resId)
                return index;
        }
        return -1;
    }

    /**
     * The cache is destroyed first, so the returned bitmap reflects the view's current contents.
     */
    public Bitmap captureViewBitmap(View targetView) {

        if (targetView == null)
            return null;

        targetView.destroyDrawingCache();
        targetView.buildDrawingCache();

        return targetView.getDrawingCache();
    }

    /**
     * Reads back what saveState and onSaveInstanceState wrote; floating items are read first.
     */
    public void restoreState(Bundle inState) {

        restoreFloatingViews(inState);
        imagePaths = inState.getStringArray("returnid");
        originalReturnIds = inState.getStringArrayList("originalreturnid");
        tapImageIndex = inState.getInt("tapimageindex", 0);

        if (inState.getBoolean("template_visible", false)) {
            mode = 1;
            setAlignSelection(true, false, false);
            setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
        }

        activeIndex = inState.getInt("INTENT_TEMPLATE_INDEX", 0);
        ArrayList<String> usedFxNames = inState.getStringArrayList("USED_FX_LIST_KEY");
        if (usedFxNames != null)
            effectNames = usedFxNames;
    }

    /**
     * bottomPadding is two share item heights plus the top and bottom margins: 80, 20 and 30 px
     * give 210. prgBarWidth is the transition duration. The share board is built before the
     * transition so its panel can be animated.
     */
    private void layoutShareViews(final View decorView, final View contentView,
                                  final int prgBarWidth) {

        int y = getResources().getDimensionPixelSize(R.dimen.sharelayout_item_height);
        int viewTop = y * 2;
        viewTop += getResources().getDimensionPixelSize(R.dimen.sharelayout_margin_top);
        int imageHeight = viewTop + getResources().getDimensionPixelSize(R.dimen.sharelayout_margin_bottom);

        openShareBoard();
        animateTransition(decorView, contentView, imageHeight, prgBarWidth);
        startSaveProgress();
    }

    /**
     * True when a row's _data equals the path.
     */
    private boolean isImageInMediaStore(String imagePath) {
        String whereClause = "_data = ?";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                whereClause, new String[]{imagePath}, null);

        boolean isFilePresent = false;

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.getCount() > 0)
                isFilePresent = true;
            cursor.close();
        }

        return isFilePresent;
    }

    /**
     * Builds a border view (type 12) from a stored item. The bitmap is decoded at the item's size
     * and mirrored when currentView is flipped. For a picked image, the view takes the bitmap size
     * times scale; otherwise the image view restores its own state from the item. The position is
     * offset by the padding, and scale and rotation are copied.
     */
    public DecorateItemView createImageItem(CollageItem item, float scale,
                                            DecorateImageView currentView, boolean pickFromAlbum) throws IOException {

        final DecorateItemView newDecorateView = new DecorateItemView(this,
                12, item.isMovable(), item.isEditable(), false);
        newDecorateView.setId(item.getId());
        newDecorateView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        int w = 0, h = 0;
        DecorateImageView preView = newDecorateView.getImageView();
        if (preView != null) {

            int reqWidth = item.getWidth();
            int reqHeight = item.getHeight();

            TaggedBitmapDrawable drawable = null;
            if (currentView != null) {
                drawable = (TaggedBitmapDrawable) currentView.getDrawable();
            }

            Object imagePath = item.getImagePath();

            Bitmap bitmap = ImageUtils.loadBitmap(this, imagePath, reqWidth, reqHeight);
            boolean isFlip = currentView == null ? false : currentView.getFlipFlag();
            if (isFlip && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.preScale(-1, 1);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            preView.setSticker(bitmap, drawable, false);
            preView.setImagePath(item.getImagePath());
            preView.setAlpha(1f);

            if (bitmap != null) {
                w = bitmap.getWidth();
                h = bitmap.getHeight();
            }

            if (!pickFromAlbum) {
                preView.onStateChanged(item, false);
            } else {

                if (bitmap != null) {
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            bitmap.getWidth(),
                            bitmap.getHeight());

                    preView.setLayoutParams(lp);

                    // Changing the params after setLayoutParams still applies, because the view
                    // holds the same object: 400 px at scale 0.5 becomes 200.
                    lp.width *= scale;
                    lp.height *= scale;

                    w = lp.width;
                    h = lp.height;
                }
                preView.onStateChanged(item, true);
            }
        }

        newDecorateView.setLayoutParams(new FrameLayout.LayoutParams(w, h));

        preView.setAdjustViewBounds(true);
        preView.setPadding(DEFAULT_PADDING,
                DEFAULT_PADDING, DEFAULT_PADDING,
                DEFAULT_PADDING);

        preView.setScaleType(ImageView.ScaleType.FIT_XY);


        RelativeLayout bg = newDecorateView.getBackgroundView();
        if (bg != null) {
            bg.setBackgroundResource(R.drawable.photo_collage_grid_frame_defaultbg);
        }

        if (collageItems != null && !collageItems.contains(item))
            collageItems.add(item);

        // position the view, offset by its padding
        if (!pickFromAlbum || pickFromAlbum) {
            // The translation is scaled and shifted by the padding, so the image itself, not its
            // padded frame, lands at the stored spot.
            float[] point = new float[]{item.getTranslationX() * scale
                    - DEFAULT_PADDING, item.getTranslationY() * scale - DEFAULT_PADDING};
            Matrix matrix = newDecorateView.getMatrix();
            matrix.mapVectors(point);
            newDecorateView.setTranslationX(point[0]);
            newDecorateView.setTranslationY(point[1]);
            newDecorateView.setScaleX(item.getScaleX());
            newDecorateView.setScaleY(item.getScaleY());
            newDecorateView.setRotation(item.getRotation());
        }

        return newDecorateView;
    }

    /**
     * Adds views for stored items and fits them to the current canvas. When getScale is not 1 and
     * the smallest width differs from the one at creation, each item and its layers are rescaled
     * in place. Items without a view get one, and idCounter moves past restored ids; items that
     * already have a view are resized when the scale is not 1.
     */
    public void addItemsToLayout(ArrayList<CollageItem> items,
                                 FrameLayout layout) {

        if (items == null || items.isEmpty())
            return;

        if (layout == null)
            return;

        CollageItem item;
        int viewIndex;
        DecorateItemView view = null;

        View chView;
        int chId;

        float scale = getScale();

        for (int index = 0; index < items.size(); index++) {

            item = items.get(index);

            if (item == null)
                continue;

            // cloud text items are not added here
            if (item.getType() == DecorateItemView.TYPE_BORDER)
                continue;

            if (scale != 1.0f && canvasHeight != getResources()
                    .getConfiguration().smallestScreenWidthDp) {
                // Example at scale 0.5: translation 200 becomes 100, and width 301 becomes
                // Math.round(150.5) = 151.
                item.setTranslationX(item.getTranslationX() * scale);
                item.setTranslationY(item.getTranslationY() * scale);

                if (item.getHeight() > 0)
                    item.setHeight(Math.round(item.getHeight() * scale));
                item.setTextLineSpacingExtra(item.getTextLineSpacingExtra() * scale);
                item.setTextSize(item.getTextSize() * scale);
                item.setTextStrokeWidth(item.getTextStrokeWidth() * scale);
                if (item.getWidth() > 0)
                    item.setWidth(Math.round(item.getWidth() * scale));

                CollageItem[] reflections = item.getLayers();
                if (reflections != null) {
                    CollageItem reflectionItem;
                    for (int refIndex = 0; refIndex < reflections.length; refIndex++) {
                        reflectionItem = reflections[refIndex];
                        reflectionItem.setTranslationX(reflectionItem.getTranslationX() * scale);
                        reflectionItem.setTranslationY(reflectionItem.getTranslationY() * scale);
                        if (reflectionItem.getHeight() > 0)
                            reflectionItem.setHeight(Math.round(reflectionItem.getHeight()
                                    * scale));
                        reflectionItem.setTextLineSpacingExtra(reflectionItem.getTextLineSpacingExtra() * scale);
                        reflectionItem.setTextSize(reflectionItem.getTextSize() * scale);
                        reflectionItem.setTextStrokeWidth(reflectionItem.getTextStrokeWidth() * scale);
                        if (reflectionItem.getWidth() > 0)
                            reflectionItem.setWidth(Math.round(reflectionItem.getWidth()
                                    * scale));
                    }
                }
            }

            chId = item.getId();
            viewIndex = layout.indexOfChild(layout.findViewById(chId));

            chView = layout.findViewById(chId);

            if (viewIndex == -1 && chView == null) {

                // Keeps new ids above restored ones: a restored 660010, with the counter at
                // 660003, moves the counter to 660011.
                if (chId >= idCounter.get())
                    idCounter.set(chId + 1);

                view = null;
                if (item.getType() == DecorateItemView.TYPE_TEXT)
                    view = createItemView(item);
                else if (item.getType() == DecorateItemView.TYPE_IMAGE) {
                    try {
                        view = createStickerItem(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (view != null)
                    layout.addView(view);

                CollageItem[] reflections = item.getLayers();

                if (reflections != null) {
                    for (int j = 0; j < reflections.length; j++) {
                        // Layers are added after their item, so they draw above it.
                        layout.addView(createItemView(reflections[j]));
                    }
                }
            } else if (scale != 1) {

                DecorateImageView preView;
                RelativeLayout.LayoutParams lp;

                view = (DecorateItemView) chView;

                if (item.getType() == DecorateItemView.TYPE_TEXT) {

                    DecorateTextView mEditText = view.getTextView();

                    if (mEditText != null) {
                        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
                        mEditText.setLineSpacing(item.getTextLineSpacingExtra(), item.getTextLineSpacingMultiplier());
                        mEditText.setStroke(item.getTextStrokeWidth(), item.getStrokeColor());
                    }
                } else {

                    preView = view.getImageView();
                    if (preView != null) {
                        lp = (RelativeLayout.LayoutParams) preView.getLayoutParams();

                        lp.width = item.getWidth();
                        lp.height = item.getHeight();
                    }
                }

                view.setTranslationX(item.getTranslationX());
                view.setTranslationY(item.getTranslationY());
            }
        }
        // For templates whose id is a multiple of 100, every item view is moved to the top of the
        // layout.
        if (this instanceof GridCollageActivity && GridCollageActivity.getTemplateId() % 100 == 0) {
            bringItemsToFront(items, layout);
        }
    }

    @Override
    public DecorateItemView createStickerItem(CollageItem element) throws IOException {

        return createScaledStickerItem(element, 1);
    }

    /**
     * Builds a sticker view from a stored item. Its width starts at the screen width times
     * SCALE_STEP, with the matching image height. A fixed-size item uses its stored size times
     * scale instead (300 px at 0.5 gives 150), and any other item is scaled when scale is not 1.
     */
    public DecorateItemView createScaledStickerItem(CollageItem element, float scale) throws IOException {


        DecorateItemView newDecorateView = new DecorateItemView(this, DecorateItemView.TYPE_IMAGE, element.isMovable(), element.isEditable());
        newDecorateView.setId(element.getId());
        newDecorateView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        DecorateImageView preView = newDecorateView.getImageView();

        if (preView != null) {

            preView.setFlipFlag(element.isFlipped());

            Point screenDimension = new Point();

            getWindowManager().getDefaultDisplay().getSize(screenDimension);

            // initial width is a fraction of the screen width
            int reqWidth = (int) (screenDimension.x * DecorateItemView.SCALE_STEP);

            // get approximate new height after scaling
            int reqHeight = ImageUtils.getScaledImageHeight(this,
                    element.getImagePath(), element.getImagePathType(), reqWidth);

            int imgPathType = element.getImagePathType();
            switch (imgPathType) {
                case 2:
                case 3:
                    preView.setImageDownloadPath(element.getImagePath());
                    break;
                case 1:
                    preView.setImageAssetPath(element.getImagePath());
                    break;
            }

            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(reqWidth,
                    reqHeight);

            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            if (element.isSizeFixed()) {
                lp.width = Math.round(element.getWidth() * scale);
                lp.height = Math.round(element.getHeight() * scale);
            } else if (scale != 1) {
                lp.width = (int) (lp.width * scale);
                lp.height = (int) (lp.height * scale);
            }

            preView.setLayoutParams(lp);
        }

        preView.setAlpha(1f);

        // add this sticker now to the list
        if (collageItems != null && !collageItems.contains(element))
            collageItems.add(element);

        applyItemTransform(newDecorateView, element, scale);

        return newDecorateView;
    }

    /**
     * Each call takes a fresh id from idCounter. If fromPromotion is set, the default size is
     * halved with truncation (25 becomes 12) and the shadow gets offsets 2, 4, 4, all before the
     * dp to px conversion.
     */
    public DecorateItemView createTextItem(String content) {

        int textSizePx;

        DecorateItemView newDecorateView = new DecorateItemView(this, DecorateItemView.TYPE_TEXT, true,
                true);
        newDecorateView.setId(idCounter.getAndIncrement());
        newDecorateView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        DecorateTextView decorateTextView = newDecorateView.getTextView();
        if (decorateTextView != null) {
            String typeFaceName = getDefaultFontName();
            newDecorateView.setTypefaceName(getDefaultFontName());

            Resources res = getResources();
            FontListAdapter fontAdapter = FontListAdapter.getInstance();

            int textSize = res.getInteger(R.integer.decorate_text_default_size);

            float[] shadowData = {0.0f, 0.0f, 0.0f, -1.6777216E7f};

            if (fromPromotion) {
                textSize = (int) (textSize * 0.5);
                shadowData[0] = 2.0f;
                shadowData[1] = 4.0f;
                shadowData[2] = 4.0f;
            }

            textSizePx = ImageUtils.dpToPx(this.getApplicationContext(), textSize);

            final int padding = res
                    .getDimensionPixelSize(R.dimen.collage_padding_outside_size);

            final int prgBarWidth = res.getDimensionPixelSize(R.dimen.decorate_view_btn_width);

            final float reqWidth = textSizePx;
            // getDefaultIndex supplies the text color; the base class returns -1.
            final int canvasWidth = getDefaultIndex();
            // Used as the stroke color.
            final Integer alpha = 0xff000000;
            Typeface typeFace = null;

            if (fontAdapter == null)
                typeFace = Typeface.DEFAULT;
            else
                typeFace = fontAdapter.getTypeface(typeFaceName);


            // Alphas: text alpha 1.0 on the 0 to 1 scale and background alpha 255 on the 0 to 255
            // scale.
            applyTextStyle(newDecorateView, content, Gravity.CENTER, reqWidth,
                    canvasWidth, 4.0f, alpha, typeFace, false, false, 0f, 1f,
                    new float[]{1.0f, 255.0f, 1.0f}, 0, shadowData, 1.0f, 1);


            // vertical text is fitted into the collage area
            if (decorateTextView.getOrientationType() == 1) {
                int reqVertWidth = collageLayout.getWidth() - padding * 2 - prgBarWidth;
                int reqVertHeight = collageLayout.getHeight() - padding * 2 - prgBarWidth;

                fitTextToBounds(newDecorateView, reqVertWidth, reqVertHeight, reqWidth);
            }


            if (collageItems != null) {

                CollageItem element = CollageElementUtil.createTextElement(newDecorateView);
                if (element != null) {
                    collageItems.add(element);
                }
            }
        }

        return newDecorateView;
    }

    /**
     * Places the view's edit buttons after the next layout pass, once, since the listener removes
     * itself.
     */
    private void attachOnLayout(final DecorateItemView newDecorateView) {

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                newDecorateView.placeButtons(ParentCollageActivity.this, getCollageLayout());
                newDecorateView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        };

        newDecorateView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    // replaces a text view with a new one built from the item and shows the given content

    private void updateTextItem(DecorateItemView view, CollageItem item,
                                String content) {

        // The rebuilt view is selected after it replaces the old one, and createItemView registers
        // the item again if it had been removed.
        final FrameLayout collageLayout = getCollageLayout();
        if (collageLayout == null)
            return;

        int index = collageLayout.indexOfChild(view);
        if (index != -1) {
            DecorateItemView.recycleViewBitmaps(view);
            collageLayout.removeView(view);
        }

        DecorateItemView newDecorateView = createItemView(item);
        index = collageLayout.indexOfChild(newDecorateView);

        if (index == -1)
            collageLayout.addView(newDecorateView);

        newDecorateView.getTextView().setText(content);

        getEditController().setElementSelected(newDecorateView.getId(), Boolean.valueOf(true));
    }

    /**
     * Applies every stored text attribute to a view. Vertical text (orientation 2) gets a maximum
     * size of the grid less padding and a button, times scale: a 1000 x 1200 grid with 20 px
     * padding and a 60 px button at 0.5 gives 450 x 550. Text size and line spacing are multiplied
     * by scale.
     */
    private void applyTextStyle(DecorateItemView decoView, String content, int gravity, float textSizeDim, int textColor,
                                                  float strokeWidth, Integer strokeColor, Typeface type, boolean italic, boolean bold,
                                                  float lineSpacingExtra, float lineSpacingMulti, float[] alpha, int bgColorIndex,
                                                  float[] shadowInfo, float scale, int textOrientationType) {

       if (decoView != null) {
          DecorateTextView textView = decoView.getTextView();
          textView.setOrientationType(textOrientationType);
          int padding = getResources()
                  .getDimensionPixelSize(com.bramerel.in.photo.collage.R.dimen.collage_padding_outside_size);
          int btnWidth = getResources()
                  .getDimensionPixelSize(com.bramerel.in.photo.collage.R.dimen.decorate_view_btn_width);
          if(textView.getOrientationType() == 2){
             int[] screenSize = computeGridSize();
             int maxHeight = (int) ((screenSize[1] - 2 * padding - btnWidth) * scale);
             textView.setMaxHeight(maxHeight);

             int maxWidth = (int) ((screenSize[0] - 2 * padding - btnWidth) * scale);
             textView.setMaxWidth(maxWidth);
          }

          textView.setSaveScale(scale);
          textView.setText(content);
          textView.setGravity(gravity);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDim * scale);
          textView.setTextColor(textColor);

          textView.setStroke(strokeWidth, strokeColor);
          // Bold and italic combine as flags, so both together give BOLD_ITALIC.
          int style = 0;
          if (bold)
             style |= Typeface.BOLD;
          if (italic)
             style |= Typeface.ITALIC;
          textView.setTypeface(type, style);
          textView.getPaint().setAntiAlias(true);
          textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          textView.setLineSpacing(lineSpacingExtra * scale, lineSpacingMulti);
          setTextBackground(decoView, bgColorIndex, scale);
          setTextAlphas(decoView, alpha);
          textView.setShadow(shadowInfo);
       }
   }

    /**
     * Example: progress 7 gives an offset of -3, passed along with its absolute value 3. The raw
     * progress is kept on the view, and layers whose views exist get the same shadow.
     */
    private void applyShadowRecursive(CollageItem collageItem, DecorateItemView decoView, int shadow) {
        if (collageItem != null && decoView != null) {
            DecorateTextView textView = decoView.getTextView();
            if (textView != null) {
                // the shadow value is stored shifted by 10 so that it can be negative
                int normalShadow = shadow - 10;
                textView.applyShadow(2.0f, normalShadow, Math.abs(normalShadow), textView.getShadowColor());
                textView.postInvalidate();
                decoView.setShadowValue(shadow);
            }
            CollageItem[] reflections = collageItem.getLayers();
            if (reflections != null) {
                for (int m = 0; m < reflections.length; m++) {
                    CollageItem reflectElement = reflections[m];
                    DecorateItemView tmpView = findViewById(reflectElement.getId());
                    if (tmpView != null) {
                        applyShadowRecursive(reflectElement, tmpView, shadow);
                    }
                }
            }
        }
    }

    /**
     * type indexes colors, so only 0 and 1 are valid.
     */
    private void applyShadowColor(DecorateItemView decoView, int type) {
        if (decoView == null) return;
        if (decoView.getType() == DecorateItemView.TYPE_TEXT) {
            DecorateTextView textView = decoView.getTextView();
            if (textView != null) {
                textView.setShadowColor(colors[type]);
                CollageElementUtil.updateTextElement(decoView, getItems(), indexOfItemById(decoView.getId()));
            }
        }
    }

    /**
     * Adds the view under viewId once. Before layout, when the frame has no size yet, the view
     * fills the parent; afterwards it takes the frame's inner size.
     */
    public void addViewToLayout(FrameLayout frameLayout, View view, Integer viewId){
        if(frameLayout != null && frameLayout.findViewById(viewId) == null) {
            view.setId(viewId);
            int width = frameLayout.getWidth() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                frameLayout.getWidth() - frameLayout.getPaddingStart() - frameLayout.getPaddingEnd();
            int height = frameLayout.getHeight() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                frameLayout.getHeight() - frameLayout.getPaddingTop() - frameLayout.getPaddingBottom();
            frameLayout.addView(view, width, height);
        }
    }

    /**
     * A tapped sticker panel cell opens that page.
     */
    @Override
    public void onCellClick(int id, String path) {
        selectPage(id);
    }

    @Override
    public void onItemSelected(int mode, int previousMode, int pgPos) {
        // Modes 3, 4 and 5 bypass applyPageSelection and drop pgPos. They only store the mode and
        // call applyEditMode.

        if (mode == 3
                || mode == 4
            || mode == 5) {
            selectEditMode(mode, previousMode);
        } else {
            applyPageSelection(mode, previousMode, pgPos);
        }
    }

    /**
     * Stores the mode and applies previousMode as the color or background index.
     */
    public void selectEditMode(int mode, int previousMode) {
        this.mode = mode;
        applyEditMode(mode, previousMode);
    }

    public boolean setImagePath(int id, String path, boolean typeDif) {
        // id is checked against imagePaths only, so gridImageViews or textViews must be at least as
        // long. imagePaths must already be set by setImagePaths, or this line throws
        // NullPointerException.
        if (id >= 0 && id < imagePaths.length && path != null && path.length() != 0) {
            if (!typeDif) {//grid
                // Grid cells decode at the cell's size and floating views at the view's size. The
                // old drawable's bitmaps are recycled only after the new bitmap is set, and the
                // new drawable is tagged with its path.
                GridCollageImageView img = gridImageViews[id];
                Bitmap bmp = ImageUtils.loadBitmap(this, path, img.getWidth(),
                        img.getHeight());
                if (bmp != null) {
                    TaggedBitmapDrawable old = img.getDrawable();
                    img.setRestoring(true);
                    img.setImageBitmap(bmp);
                    if (old != null) {
                        old.recycleBitmaps();
                    }
                    img.getDrawable().setTag(path);
                    imagePaths[id] = path;
                    return true;
                }
            } else {
                DecorateItemView decorateItemView = textViews[id];
                DecorateImageView imageView = decorateItemView.getImageView();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                Bitmap bmp = ImageUtils.loadBitmap(this, path, decorateItemView.getWidth(),
                        decorateItemView.getHeight());
                if (bmp != null) {
                    TaggedBitmapDrawable oldDrawable = (TaggedBitmapDrawable) imageView.getDrawable();
                    imageView.setImageBitmap(bmp);
                    if (oldDrawable !=  null) oldDrawable.recycleBitmaps();
                    TaggedBitmapDrawable newDrawable = (TaggedBitmapDrawable) imageView.getDrawable();
                    newDrawable.setTag(path);
                    imageView.setImagePath(path);
                    imagePaths[id] = path;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps a copy, so later changes to the caller's array do not reach imagePaths.
     */
    public void setImagePaths(String[] paths) {
        imagePaths = new String[paths.length];
        System.arraycopy(paths, 0, imagePaths, 0, paths.length);
    }

    /**
     * Writes each item under its index, its layers under the ".reflection[j]" suffix, a layer
     * count of 0 when it has none, and the total count last.
     */
    public void saveFloatingViewsState(ArrayList<CollageItem> collageElementArrayList, StateWriter stateWriter) {
        if (collageElementArrayList != null && !collageElementArrayList.isEmpty()) {
            for (int i = 0; i < collageElementArrayList.size(); i++) {
                CollageItem collageElement = collageElementArrayList.get(i);
                if (collageElement != null) {
                    saveFloatingViewState(i, collageElement, "", stateWriter);
                    CollageItem[] reflections = collageElement.getLayers();
                    if (reflections != null) {
                        stateWriter.putInt(StringUtils.concat("reflections.length[", i, "]"), reflections.length);
                        for (int j = 0; j < reflections.length; j++) {
                            CollageItem reflection = reflections[j];
                            saveFloatingViewState(i, reflection, StringUtils.concat(".reflection[", j, "]"), stateWriter);
                        }
                    } else {
                        stateWriter.putInt("reflections.length[" + i + "]", 0);
                    }
                }
            }
            stateWriter.putInt("floatingViewCount", collageElementArrayList.size());
        }
    }

    public void saveFloatingViewsBundle(Bundle bundle, ArrayList<CollageItem> collageItems){
        if(bundle != null && collageItems != null && !collageItems.isEmpty()){
            for (int i = 0; i < collageItems.size(); i++) {
                CollageItem collageItem = collageItems.get(i);
                if(collageItem != null){
                    saveFloatingViewBundle(bundle,i,collageItem,"");

                    CollageItem[] reflections = collageItem.getLayers();
                    if (reflections != null) {
                        bundle.putInt(StringUtils.concat("reflections.length[", i, "]"), reflections.length);
                        for (int j = 0; j < reflections.length; j++) {
                            CollageItem reflection = reflections[j];
                            saveFloatingViewBundle(bundle, i, reflection, StringUtils.concat(".reflection[", j, "]"));
                        }
                    } else {
                        bundle.putInt("reflections.length[" + i + "]", 0);
                    }
                }
            }
            bundle.putInt("floatingViewCount", collageItems.size());
        }
    }

    /**
     * Keys follow "name[i]" plus the suffix, matching readFloatingView; a null stroke color is
     * written as 0.
     */
    public void saveFloatingViewState(int i, CollageItem collageItem, String suffix, StateWriter stateWriter) {
        if (collageItem != null) {
            stateWriter.putInt("type[" + i + "]" + suffix, collageItem.getType());//type

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("id[").append(i), "]", suffix), collageItem.getId());

            stateWriter.putString(StringUtils.build(new StringBuilder().append("content[").append(i), "]", suffix), collageItem.getText());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("textColor[").append(i), "]", suffix), collageItem.getTextColor());

            Integer sc = collageItem.getStrokeColor();
            stateWriter.putInt("strokeColor[" + i + "]" + suffix, sc != null ? sc : 0);

            stateWriter.putString(StringUtils.build(new StringBuilder().append("fontName[").append(i), "]", suffix), collageItem.getTypefaceName());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("imageResId[").append(i), "]", suffix), collageItem.getImageResId());

            stateWriter.putString(StringUtils.build(new StringBuilder().append("imagePath[").append(i), "]", suffix), collageItem.getImagePath());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("imagePathType[").append(i), "]", suffix), collageItem.getImagePathType());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("scaleX[").append(i), "]", suffix), collageItem.getScaleX());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("scaleY[").append(i), "]", suffix), collageItem.getScaleY());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("dx[").append(i), "]", suffix), collageItem.getTranslationX());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("dy[").append(i), "]", suffix), collageItem.getTranslationY());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("rotate[").append(i), "]", suffix), collageItem.getRotation());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("width[").append(i), "]", suffix), collageItem.getWidth());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("height[").append(i), "]", suffix), collageItem.getHeight());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isDefault[").append(i), "]", suffix), collageItem.isDefault());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textSize[").append(i), "]", suffix), collageItem.getTextSize());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("italic[").append(i), "]", suffix), collageItem.isItalic());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("bold[").append(i), "]", suffix), collageItem.isBold());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("gravity[").append(i), "]", suffix), collageItem.getGravity());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isMovable[").append(i), "]", suffix), collageItem.isMovable());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isEditable[").append(i), "]", suffix), collageItem.isEditable());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingExtra[").append(i), "]", suffix), collageItem.getTextLineSpacingExtra());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingMultiplier[").append(i), "]", suffix), collageItem.getTextLineSpacingMultiplier());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isTextEdited[").append(i), "]", suffix), collageItem.textEdited);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textStrokeWidth[").append(i), "]", suffix), collageItem.getTextStrokeWidth());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("alpha[0][").append(i), "]", suffix), collageItem.getAlphas()[0]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("alpha[1][").append(i), "]", suffix), collageItem.getAlphas()[1]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("alpha[").append(i), "]", suffix), collageItem.getAlpha());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("textBackgroundColorIndex[").append(i), "]", suffix), collageItem.getTextBackgroundColorIndex());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isReflection[").append(i), "]", suffix), collageItem.isReflection());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[0][").append(i), "]", suffix), collageItem.getShadowInfo()[0]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[1][").append(i), "]", suffix), collageItem.getShadowInfo()[1]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[2][").append(i), "]", suffix), collageItem.getShadowInfo()[2]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[3][").append(i), "]", suffix), collageItem.getShadowInfo()[3]);

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("textOrientationType[").append(i), "]", suffix), collageItem.getTextOrientationType());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("xRatio[").append(i), "]", suffix), collageItem.getFreeRatioX());
            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("yRatio[").append(i), "]", suffix), collageItem.getFreeRatioY());
            stateWriter.putInt(StringUtils.build(new StringBuilder().append("filteType[").append(i), "]", suffix), collageItem.getFilterType());
            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isFlip[").append(i), "]", suffix), collageItem.isFlipped());
        }
    }

    /**
     * Bundle counterpart of saveFloatingViewState, with the same keys.
     */
    public void saveFloatingViewBundle(Bundle bundle, int i, CollageItem collageItem, String suffix){
        if (collageItem != null) {
            bundle.putInt("type[" + i + "]" + suffix, collageItem.getType());//type

            bundle.putInt(StringUtils.build(new StringBuilder().append("id[").append(i), "]", suffix), collageItem.getId());

            bundle.putString(StringUtils.build(new StringBuilder().append("content[").append(i), "]", suffix), collageItem.getText());

            bundle.putInt(StringUtils.build(new StringBuilder().append("textColor[").append(i), "]", suffix), collageItem.getTextColor());

            Integer sc = collageItem.getStrokeColor();
            bundle.putInt("strokeColor[" + i + "]" + suffix, sc != null ? sc : 0);

            bundle.putString(StringUtils.build(new StringBuilder().append("fontName[").append(i), "]", suffix), collageItem.getTypefaceName());

            bundle.putInt(StringUtils.build(new StringBuilder().append("imageResId[").append(i), "]", suffix), collageItem.getImageResId());

            bundle.putString(StringUtils.build(new StringBuilder().append("imagePath[").append(i), "]", suffix), collageItem.getImagePath());

            bundle.putInt(StringUtils.build(new StringBuilder().append("imagePathType[").append(i), "]", suffix), collageItem.getImagePathType());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("scaleX[").append(i), "]", suffix), collageItem.getScaleX());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("scaleY[").append(i), "]", suffix), collageItem.getScaleY());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("dx[").append(i), "]", suffix), collageItem.getTranslationX());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("dy[").append(i), "]", suffix), collageItem.getTranslationY());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("rotate[").append(i), "]", suffix), collageItem.getRotation());

            bundle.putInt(StringUtils.build(new StringBuilder().append("width[").append(i), "]", suffix), collageItem.getWidth());

            bundle.putInt(StringUtils.build(new StringBuilder().append("height[").append(i), "]", suffix), collageItem.getHeight());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isDefault[").append(i), "]", suffix), collageItem.isDefault());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("textSize[").append(i), "]", suffix), collageItem.getTextSize());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("italic[").append(i), "]", suffix), collageItem.isItalic());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("bold[").append(i), "]", suffix), collageItem.isBold());

            bundle.putInt(StringUtils.build(new StringBuilder().append("gravity[").append(i), "]", suffix), collageItem.getGravity());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isMovable[").append(i), "]", suffix), collageItem.isMovable());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isEditable[").append(i), "]", suffix), collageItem.isEditable());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingExtra[").append(i), "]", suffix), collageItem.getTextLineSpacingExtra());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingMultiplier[").append(i), "]", suffix), collageItem.getTextLineSpacingMultiplier());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isTextEdited[").append(i), "]", suffix), collageItem.textEdited);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("textStrokeWidth[").append(i), "]", suffix), collageItem.getTextStrokeWidth());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("alpha[0][").append(i), "]", suffix), collageItem.getAlphas()[0]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("alpha[1][").append(i), "]", suffix), collageItem.getAlphas()[1]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("alpha[").append(i), "]", suffix), collageItem.getAlpha());

            bundle.putInt(StringUtils.build(new StringBuilder().append("textBackgroundColorIndex[").append(i), "]", suffix), collageItem.getTextBackgroundColorIndex());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isReflection[").append(i), "]", suffix), collageItem.isReflection());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[0][").append(i), "]", suffix), collageItem.getShadowInfo()[0]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[1][").append(i), "]", suffix), collageItem.getShadowInfo()[1]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[2][").append(i), "]", suffix), collageItem.getShadowInfo()[2]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[3][").append(i), "]", suffix), collageItem.getShadowInfo()[3]);

            bundle.putInt(StringUtils.build(new StringBuilder().append("textOrientationType[").append(i), "]", suffix), collageItem.getTextOrientationType());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("xRatio[").append(i), "]", suffix), collageItem.getFreeRatioX());
            bundle.putFloat(StringUtils.build(new StringBuilder().append("yRatio[").append(i), "]", suffix), collageItem.getFreeRatioY());
            bundle.putInt(StringUtils.build(new StringBuilder().append("filteType[").append(i), "]", suffix), collageItem.getFilterType());
            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isFlip[").append(i), "]", suffix), collageItem.isFlipped());
        }
    }

    /**
     * Renders the collage and writes it as filename plus extension in directory. The bitmap comes
     * from the subclass at the requested resolution, stepping down the resolution list on
     * out-of-memory errors, or else from the view's drawing cache. It is written at quality 100
     * under a free name, optionally recorded in MediaStore, and its path returned. Returns null
     * when no bitmap exists, after message 4 when storage is short, or after message 5 when
     * compression failed.
     */
    public String saveImage(View view, String filename, File directory, int resolution, String extension, Bitmap.CompressFormat format, List<String> tempFiles, boolean addToMediaStore) {
        int[] resolutionList = getResources().getIntArray(com.bramerel.in.photo.collage.R.array.picture_resolution_list);
        int i = 0;
        int nextIndex = 0;
        // nextIndex is the entry after the requested one: with [3000, 2000, 1000] and 3000
        // requested, out-of-memory errors retry at 2000 and then 1000 before falling back. A
        // resolution not in the list retries from the first entry.
        while (i < resolutionList.length) {
            if (resolutionList[i] == resolution) {
                nextIndex = i + 1;
                break;
            }
            i++;
        }
        Bitmap bitmap = null;
        // A resolution of 0 or less goes straight to the drawing cache.
        if (resolution > 0) {
            // Falls back to the next resolution of the list when memory runs out.
            while (bitmap == null) {
                try {
                    bitmap = loadBitmap(resolution, true);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                    if (nextIndex < resolutionList.length) {
                        resolution = resolutionList[nextIndex];
                        nextIndex++;
                    } else {
                        break;
                    }
                }
            }
        }
        if (bitmap == null) {
            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();
        }
        if (bitmap == null) {
            return null;
        }
        // Keeps 32 MB in reserve besides the bitmap.
        long available = ImageUtils.getAvailableStorageBytes() - 33554432L;
        if (bitmap.getByteCount() > available) {
            view.setDrawingCacheEnabled(false);
            bitmap.recycle();
            this.handler.sendEmptyMessage(4);
        } else {
            String path = directory + "/" + filename + extension;
            File file = new File(path);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            int suffix = 2;
            // An existing file is never overwritten: name.jpg, then name(2).jpg, name(3).jpg and
            // so on.
            while (file.exists()) {
                path = directory + "/" + filename + "(" + suffix + ")" + extension;
                file = new File(path);
                suffix++;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            boolean compressed = false;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(path);
                compressed = bitmap.compress(format, 100, fileOutputStream);
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                e.toString();
            } catch (Exception e) {
                // A failed write is reported through the result check below.
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        e.toString();
                    }
                }
                // The bitmap is recycled and the cache disabled whether or not the write
                // succeeded.
                bitmap.recycle();
                view.setDrawingCacheEnabled(false);
            }
            if (compressed) {
                // Only addToMediaStore adds a MediaStore row; its "_data" holds the absolute path.
                if (addToMediaStore) {
                    String mimeType;
                    if (format == Bitmap.CompressFormat.PNG) {
                        mimeType = "image/png";
                    } else {
                        mimeType = "image/jpeg";
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    long seconds = currentTimeMillis / 1000L;
                    ContentResolver contentResolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", path);
                    contentValues.put("title", filename);
                    contentValues.put("_display_name", filename + extension);
                    contentValues.put("datetaken", Long.valueOf(currentTimeMillis));
                    contentValues.put("date_added", Long.valueOf(seconds));
                    contentValues.put("date_modified", Long.valueOf(seconds));
                    contentValues.put("mime_type", mimeType);
                    contentValues.put("width", Integer.valueOf(width));
                    contentValues.put("height", Integer.valueOf(height));
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                if (!isEditable()) {
                    if (TextUtils.isEmpty(this.exportPath) && this.fromPromotion) {
                        int category = this.pendingIndex;
                    }
                    boolean selectionMode = this.isSelectionMode;
                }
                saveCollageImage(this.myWorksId, filename);
                // The file written, "name(2).jpg" after a clash, is the one the board shares.
                currentFilePath = path;
                this.isBusy = true;
                return path;
            }
            this.handler.sendEmptyMessage(5);
        }
        return null;
    }

    public void fitTextToBounds(DecorateItemView itemView, int maxWidth, int maxHeight, float textSize) {
        fitTextToBoundsScaled(itemView, maxWidth, maxHeight, textSize, 1.0f);
    }

    /**
     * Shrinks the text until it fits: first by 1 px while the measured height exceeds the bound,
     * then by 0.5 px while the widest line exceeds the width, never going below 1. Bounds and size
     * are multiplied by scale first: 980 x 1500 at 0.5 gives 490 x 750, and size 60 becomes 30.
     * Negative bounds leave the view unchanged.
     */
    public void fitTextToBoundsScaled(DecorateItemView itemView, int maxWidth, int maxHeight, float textSize, float scale) {
        if (itemView == null) {
            return;
        }
        if (maxWidth >= 0 && maxHeight >= 0) {
            int scaledWidth = (int) (((float) maxWidth) * scale);
            int scaledHeight = (int) (((float) maxHeight) * scale);
            float size = textSize * scale;
            DecorateTextView textView = itemView.getTextView();
            int[] measureText = measureText(getApplicationContext(), textView, size, scaledWidth, scaledHeight);
            textView.setTextSize(0, size);
            textView.setMaxWidth(scaledWidth);
            textView.setMaxHeight(scaledHeight);
            while (measureText[1] > scaledHeight) {
                size -= 1.0f;
                measureText[1] = measureText(getApplicationContext(), textView, size, scaledWidth, scaledHeight)[1];
                textView.setTextSize(0, size);
            }
            for (float textMaxWidth = textView.getTextMaxWidth(); textMaxWidth > scaledWidth && size > 1.0f; textMaxWidth = textView.getTextMaxWidth()) {
                size -= 0.5f;
                textView.setTextSize(0, size);
            }
        }
    }

    /**
     * alphas[0] is the text view's alpha, from 0 to 1; alphas[1] is the background drawable's
     * alpha, from 0 to 255. Linked layers get the same values.
     */
    public void setTextAlphas(DecorateItemView decorateTextView, float[] array) {
        if (!(decorateTextView == null || array == null)) {
            decorateTextView.setAlphas(array);
            TextView textView = decorateTextView.getTextView();
            if (textView != null) {
                textView.setAlpha(array[0]);
            }
            RelativeLayout relativeLayout = decorateTextView.getBackgroundView();
            if (relativeLayout != null) {
                Drawable background = relativeLayout.getBackground();
                if (background != null) {
                    background.setAlpha((int) array[1]);
                }
            }
        }
        CollageItem collageItem = findItemById(decorateTextView.getId());
        if (collageItem != null) {
            CollageItem[] linkedItems = collageItem.getLayers();
            if (linkedItems != null) {
                int i = 0;
                while (i < linkedItems.length) {
                    DecorateItemView linkedView = findViewById(linkedItems[i].getId());
                    if (linkedView != null) {
                        setTextAlphas(linkedView, array);
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Index 0 clears the background, 1 and 2 use colors[0] and colors[1], and 3 up to 39 tile
     * TEXT_BACKGROUND_DRAWABLES[which - 3]. The stored background alpha is then applied, and the
     * index is stored on the view and shown in the panel.
     */
    public void setTextBackground(DecorateItemView decorateItemView, int which, float scale) {
        if (decorateItemView != null && decorateItemView.getType() == DecorateItemView.TYPE_TEXT) {
            RelativeLayout backgroundView = decorateItemView.getBackgroundView();
            decorateItemView.measure(0, 0);
            int itemViewHeight = decorateItemView.getMeasuredHeight();
            if (backgroundView != null) {
                if (which == 0) {
                    backgroundView.setBackgroundColor(0);
                } else if (which >= 3 && which <= 39) {
                    Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), this.TEXT_BACKGROUND_DRAWABLES[which - 3]);
                    // The tile is scaled by scale and shrunk to the view's height if it is taller:
                    // a 100 x 200 tile in a 150 px view becomes 75 x 150.
                    int originalImageWidth = (int) (((float) decodeResource.getWidth()) * scale);
                    int origBitmapHeight = (int) (scale * ((float) decodeResource.getHeight()));
                    Bitmap adjust;
                    if (origBitmapHeight > itemViewHeight) {
                        float heightScale = ((float) itemViewHeight) / ((float) origBitmapHeight);
                        adjust = Bitmap.createScaledBitmap(decodeResource, Math.round(heightScale * originalImageWidth), Math.round((float) itemViewHeight), false);
                    } else {
                        adjust = Bitmap.createScaledBitmap(decodeResource, Math.round((float) originalImageWidth), Math.round((float) origBitmapHeight), false);
                    }
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), adjust);
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    backgroundView.setBackground(bitmapDrawable);
                } else if (which <= 2) {
                    backgroundView.setBackgroundColor(this.colors[which - 1]);
                } else if (which >= 40) {
                    backgroundView.setBackgroundColor(this.colors[which - 38]);
                }
            }
            backgroundView.getBackground().setAlpha((int) decorateItemView.getAlphas()[1]);
            setPreviewIndex(which);
            decorateItemView.setTextBackgroundColorIndex(which);
            attachOnLayout(decorateItemView);
        }
    }

    /**
     * true swaps the main menu for the text tools unless the text bar is already visible, and
     * opens the font tab when no tab is selected; false closes the text tools and shows the main
     * menu.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (isVisible) {
            if (bottomBar2.getVisibility() != View.VISIBLE) {
                setMainMenuVisible(false);
                alignLayout.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                setPanelVisibility(View.GONE, View.VISIBLE, View.GONE);
                if (!hasSelectedPanel()) {
                    this.toolClickListener.onClick(this.contentLayout);
                    return;
                }
                return;
            }
            return;
        }
        alignLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        setPanelVisibility(View.GONE, View.GONE, View.GONE);
        setTabSelection(false, false, false);
        setMainMenuVisible(true);
    }

    /**
     * Edited files are named relative to the app's files folder; others are absolute paths.
     */
    private boolean deleteFile(String path, boolean isEdited) {
        File file;
        if (isEdited) {
            file = new File(StringUtils.concat("/data/data/com.bramerel.in.photo.collage/files/", path).toString());
        } else {
            file = new File(path);
        }
        return file.delete();
    }

    /**
     * 0 means no date and is ignored. Calendar months start at 0, hence the + 1.
     */
    private void setDateFromMillis(long millis) {
        if (millis != 0) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(millis);
            this.fontIndex = instance.get(Calendar.YEAR);
            this.month = instance.get(Calendar.MONTH) + 1;
            this.dayOfMonth = instance.get(Calendar.DATE);
        }
    }

    /**
     * mapVectors applies the view's current scale and rotation but not its translation, so the
     * stored offset is turned into the view's frame before it is set.
     */
    private void applyItemTransform(View view, CollageItem collageItem, float scale) {
        float[] fArr = new float[]{collageItem.getTranslationX() * scale, collageItem.getTranslationY() * scale};
        view.getMatrix().mapVectors(fArr);
        view.setTranslationX(fArr[0]);
        view.setTranslationY(fArr[1]);
        view.setScaleX(collageItem.getScaleX());
        view.setScaleY(collageItem.getScaleY());
        view.setRotation(collageItem.getRotation());
    }

    public DecorateItemView findSelectedView(ArrayList<CollageItem> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            DecorateItemView itemView = findViewById(arrayList.get(i).getId());
            if (itemView != null && itemView.isSelected()) {
                return itemView;
            }
        }
        return null;
    }

    /**
     * Returns the list index of the selectionMode-th border item, counting from 0, or 0 when there
     * is none: in [text, border, image, border], selectionMode 1 gives 3.
     */
    public int findItemIndex(ArrayList<CollageItem> arrayList, int selectionMode) {
        int i = 0;
        if (arrayList == null || arrayList.isEmpty()) {
            return 0;
        }
        int counter = 0;
        int mask = 0;
        while (i < arrayList.size()) {
            if (arrayList.get(i).getType() == DecorateItemView.TYPE_BORDER) {
                if (selectionMode == mask) {
                    counter = i;
                }
                mask++;
            }
            i++;
        }
        return counter;
    }

    /**
     * str must not be null.
     */
    public int indexOfItemByName(ArrayList<CollageItem> arrayList, String str) {
        if (arrayList == null || arrayList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (str.equals(arrayList.get(i).getStickerName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First cell containing the event; every entry must be non-null.
     */
    public int findTouchedImage(MotionEvent event) {
        if (this.gridImageViews == null) {
            return -1;
        }
        int i = 0;
        for (int length = this.gridImageViews.length; i < length; i++) {
            if (this.gridImageViews[i].isTouchInside(event)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by identity, not equals.
     */
    public int indexOfImageView(View view) {
        if (view == null || this.gridImageViews == null) {
            return -1;
        }
        int i = 0;
        for (int length = this.gridImageViews.length; i < length; i++) {
            if (view == this.gridImageViews[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Measures the text in a throwaway TextView at the given size, with exact width and unbounded
     * height, so the real view is untouched; returns width, then height.
     */
    public int[] measureText(Context context, TextView textView, float textSize, int maxWidth, int maxHeight) {
        TextView textView2 = new TextView(context);
        textView2.setText(textView.getText().toString());
        textView2.setTextSize(0, textSize);
        textView2.setTypeface(textView.getTypeface());
        textView2.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{textView2.getMeasuredWidth(), textView2.getMeasuredHeight()};
    }

    public void removeChildView(FrameLayout frameLayout, Integer childId) {
        if (frameLayout != null) {
            View childView = frameLayout.findViewById(childId.intValue());
            if (childView != null) {
                frameLayout.removeView(childView);
            }
        }
    }

    /**
     * With swap, cell index receives otherIndex's drawable and flip flag together with path, and
     * the reverse for otherIndex with path2. Otherwise only cell index is refreshed. Reloading
     * needs imageWidths and imageHeights to be set.
     */
    public void swapImages(boolean swap, int index, int otherIndex, String path, String path2) {
        String[] paths;
        TaggedBitmapDrawable[] drawables;
        int[] indexes;
        boolean[] flipFlags;
        if (swap) {
            indexes = new int[2];
            paths = new String[2];
            drawables = new TaggedBitmapDrawable[2];
            indexes[0] = index;
            indexes[1] = otherIndex;
            paths[0] = path;
            paths[1] = path2;
            // The drawables cross over: cell index takes otherIndex's drawable and flip flag, and
            // otherIndex takes index's.
            drawables[0] = this.gridImageViews[otherIndex].getDrawable();
            drawables[1] = this.gridImageViews[index].getDrawable();
            flipFlags = new boolean[]{this.gridImageViews[otherIndex].getFlipFlag(), this.gridImageViews[index].getFlipFlag()};
        } else {
            indexes = new int[1];
            paths = new String[1];
            drawables = new TaggedBitmapDrawable[1];
            indexes[0] = index;
            paths[0] = path;
            drawables[0] = this.gridImageViews[index].getDrawable();
            flipFlags = new boolean[]{this.gridImageViews[index].getFlipFlag()};
        }
        for (int i = 0; i < paths.length; i++) {
            int cell = indexes[i];
            TaggedBitmapDrawable taggedBitmapDrawable = drawables[i];
            int width = this.gridImageViews[cell].getWidth();
            int height = this.gridImageViews[cell].getHeight();
            // A drawable that does not match the path or size is replaced by a bitmap loaded at
            // the cell's target size, mirrored if flagged, and the old drawable is then recycled.
            // A matching drawable's bitmap is reused.
            if (ImageUtils.needsReload(this, taggedBitmapDrawable, paths[i], width, height)) {
                if (paths[i] != null) {
                    Bitmap loadBitmap = ImageUtils.loadBitmap(this, paths[i], this.imageWidths[cell], this.imageHeights[cell]);
                    if (flipFlags[i]) {
                        // Mirrors the bitmap horizontally.
                        Matrix matrix = new Matrix();
                        matrix.setScale(-1.0f, 1.0f);
                        loadBitmap = Bitmap.createBitmap(loadBitmap, 0, 0, loadBitmap.getWidth(), loadBitmap.getHeight(), matrix, false);
                    }
                    this.gridImageViews[cell].setFlipFlag(flipFlags[i]);
                    this.gridImageViews[cell].applyBitmap(loadBitmap, taggedBitmapDrawable, false);
                    this.gridImageViews[cell].reload(false);
                } else {
                    this.gridImageViews[cell].setImageBitmap(null);
                }
                if (taggedBitmapDrawable != null) {
                    taggedBitmapDrawable.recycleBitmaps();
                }
            } else {
                this.gridImageViews[cell].setFlipFlag(flipFlags[i]);
                this.gridImageViews[cell].setBitmapWithDrawable(taggedBitmapDrawable.getBitmap(), taggedBitmapDrawable, false);
            }
            // After the swap, each cell shows its new image with a matrix scale type, and the
            // alpha state is reset to 0.
            this.gridImageViews[cell].setRestoring(true);
            this.gridImageViews[cell].setScaleType(ImageView.ScaleType.MATRIX);
            this.gridImageViews[cell].setVisibility(View.VISIBLE);
            this.gridImageViews[cell].refresh();
            setAlphaState(0);
        }
    }

    /**
     * Reverses the share transition: the share view slides down, the toolbar slides up and the
     * board panel slides down while the preview scales back to 1. At the end, the save screen
     * hides and the preview layout and overlay return, the overlay sliding up in 150 ms. The
     * snapshot bitmap is then recycled, the touch blocker removed and the save flag cleared.
     */
    public void animateOutToPreview(final View view, View view2, int duration) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view2, "scaleX", new float[]{1.0f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view2, "scaleY", new float[]{1.0f});
        view2.setPivotX(getWindowManager().getDefaultDisplay().getWidth() * 0.5f);
        view2.setPivotY(0.0f);
        ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{0.0f, (float) this.mainHolder.panel.layout.getHeight() + view.getHeight()});
        ViewGroup toolbarView = this.toolbar;
        ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbarView, "translationY", new float[]{0.0f, -toolbarView.getHeight()});
        RelativeLayout panelLayout = this.mainHolder.panel.layout;
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelLayout, "translationY", new float[]{0.0f, panelLayout.getHeight()});
        this.outAnimatorSet = new AnimatorSet();
        this.outAnimatorSet.play(viewAnimator).with(scaleXAnimator).with(scaleYAnimator).with(toolbarAnimator).with(panelAnimator);
        this.outAnimatorSet.setDuration(duration);
        this.outAnimatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // 4 is INVISIBLE and 0 is VISIBLE.
                ParentCollageActivity.this.findViewById(com.bramerel.in.photo.collage.R.id.rl_save).setVisibility(4);
                ParentCollageActivity.this.getPreviewLayout().setVisibility(0);
                view.setVisibility(4);
                ParentCollageActivity.this.toolbar.setVisibility(4);
                ParentCollageActivity.getOverlayLayout(ParentCollageActivity.this).setVisibility(0);
                ParentCollageActivity.getSettingsPanel(ParentCollageActivity.this).close();
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f,
                        ParentCollageActivity.getOverlayLayout(ParentCollageActivity.this).getHeight(), 0.0f);
                translateAnimation.setDuration(150);
                ParentCollageActivity.getOverlayLayout(ParentCollageActivity.this).startAnimation(translateAnimation);
                ParentCollageActivity.getPreviewImage(ParentCollageActivity.this).setVisibility(4);
                if (ParentCollageActivity.getPreviewBitmap(ParentCollageActivity.this) != null
                        && !ParentCollageActivity.getPreviewBitmap(ParentCollageActivity.this).isRecycled()) {
                    ParentCollageActivity.getPreviewImage(ParentCollageActivity.this).setImageBitmap(null);
                    ParentCollageActivity.getPreviewBitmap(ParentCollageActivity.this).recycle();
                    ParentCollageActivity.setResultBitmap(ParentCollageActivity.this, null);
                }
                ParentCollageActivity.this.hideTouchBlocker();
                ParentCollageActivity.setSavingFlag(ParentCollageActivity.this, false);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.outAnimatorSet.start();
    }

    /**
     * Shrinks the preview and slides in the share view, toolbar and board together over duration
     * ms. The touch blocker goes up first, so taps cannot reach the collage during the transition.
     */
    public void animateTransition(View showingView, View hidingView, float bottomPadding, int duration) {
        showTouchBlocker();
        int[] location = new int[2];
        hidingView.getLocationOnScreen(location);
        int toolbarHeight = findViewById(R.id.toolbar).getHeight();
        int layoutHeight = findViewById(R.id.photo_collage_activity_layout).getHeight();
        int offset = location[1] - toolbarHeight;
        // Example: a view at y 200 with a 150 px toolbar gives an offset of 50. A 2000 px layout,
        // a 400 px share view and 210 px padding leave 1390, and a 1200 px preview scales to (1390
        // - 50 - 150 - 50) / 1200 = 0.95.
        float available = layoutHeight - showingView.getHeight() - bottomPadding;
        // scale the hiding view so that it fits into the space left above the showing view
        float ratio = (available - (float) offset - toolbarHeight - (float) offset) / hidingView.getHeight();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(hidingView, "scaleX", ratio);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(hidingView, "scaleY", ratio);
        // The pivot is at the top centre, so the preview shrinks toward the toolbar.
        hidingView.setPivotX(getWindowManager().getDefaultDisplay().getWidth() * 0.5f);
        hidingView.setPivotY(0f);

        showingView.setVisibility(View.VISIBLE);
        ObjectAnimator translateShowingY = ObjectAnimator.ofFloat(showingView, "translationY", showingView.getHeight(), -bottomPadding);
        toolbar.setVisibility(View.VISIBLE);
        ObjectAnimator translateTopY = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight(), 0f);
        ObjectAnimator translateHidingY = ObjectAnimator.ofFloat(mainHolder.panel.container, "translationY", bottomPadding
                + showingView.getHeight(), 0f);

        animatorSet = new AnimatorSet();
        animatorSet.play(translateShowingY).with(scaleX).with(scaleY).with(translateTopY).with(translateHidingY);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Sends the saved JPEG to the first activity whose class name contains target, or else to a
     * chooser. On API 24 and up, the file goes through the FileProvider with read permission;
     * earlier versions use a file URI. currentFilePath must be the saved file, which saveImage
     * sets.
     */
    private void shareToPlatform(String target, String text, int requestCode, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            File file = new File(currentFilePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, "com.bramerel.in.photo.collage.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }

            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");

            boolean getIt = false;
            List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : infos) {
                if (info.activityInfo.name.contains(target)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    getIt = true;
                    break;
                }
            }
            // A missing target shows a hint, except for "more", which always uses the chooser.
            if (!getIt && !target.equals("more")) {
                Toast.makeText(this, getString(R.string.pre_no_plaform_hint) + target +
                        getString(R.string.after_no_plaform_hint), Toast.LENGTH_SHORT).show();
            }
            startActivityForResult(getIt ? intent : Intent.createChooser(intent, "Choose one"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.pre_no_installed_hint) + target +
                    getString(R.string.after_no_installed_hint), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the screen location and measured size; the edges count as inside.
     */
    private boolean isPointInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = view.getMeasuredWidth() + left;
        int bottom = view.getMeasuredHeight() + top;
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    /**
     * Values above 1000 are treated as view ids rather than grid indices.
     */
    private boolean isOverLimit(int value) {
        return value > 1000;
    }

    /**
     * Always false, so message 3 finishes the activity only when exitAfterSave is set.
     */
    private boolean isEditable() {
        return false;
    }

    private void clearState() {
    }

    /**
     * The unchecked cast lets a checked exception be thrown without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * False makes onActivityResult defer results through the handler.
     */
    public abstract boolean isCollageMode();

    /**
     * Called from the layout tab and, on a secondary display, from onCreate.
     */
    public abstract void refreshLayout();

    /**
     * Receives the mode and position from applyPageSelection.
     */
    public abstract void moveItem(int index1, int index2);

    public void onAfterLayout() {
    }

    /**
     * Used for setContentView and to choose the tip counters.
     */
    public abstract int getLayoutId();

    /**
     * Passed to the image picker.
     */
    public abstract int getColumnCount();

    /**
     * Source of the save snapshot; back adds the edge handles while it is INVISIBLE.
     */
    public abstract FrameLayout getPreviewLayout();

    /**
     * Becomes collageLayout in initViews and hosts the touch blocker.
     */
    public abstract FrameLayout getContentLayout();

    /**
     * Text color for new text items; -1 here.
     */
    public int getDefaultIndex() {
        return -1;
    }

    /**
     * Factor between stored item geometry and the current canvas, used by addItemsToLayout.
     */
    public abstract float getScale();

    public abstract int scaleByRatio(int size);

    /**
     * Must set imagePaths for a REEDIT intent.
     */
    public abstract void handleIntent(Intent intent);

    /**
     * setupPageView asks for cell 1.
     */
    public abstract GridCell getCellAt(int index);

    public abstract void showArcMenu(MotionEvent event, ArcMenu arcMenu);

    public abstract boolean dispatchArcMenuTouchView(MotionEvent event,
                                                     ArcMenu arcMenu, View touchedView);

    /**
     * May throw OutOfMemoryError, which saveImage catches to try a smaller resolution.
     */
    public abstract Bitmap loadBitmap(int index, boolean original) throws OutOfMemoryError;

    /**
     * Width and height that bound vertical text.
     */
    public abstract int[] computeGridSize();

    /**
     * Called on back while the preview layout is INVISIBLE.
     */
    public abstract void addHandleButtons();

    /**
     * Opened for result 5566 and for sticker page 0.
     */
    public abstract void showFilterDialog();
}
