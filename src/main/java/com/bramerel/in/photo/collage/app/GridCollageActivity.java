/*
 * Runs a grid collage editor: it loads a cell template for the image count and aspect ratio,
 * builds one image cell or free-style photo item per picture, lets the user resize shared edges
 * and change border, corners, background and filters, and renders the result to a bitmap. The
 * static templateId holds the image count in its hundreds, and a multiple of 100 selects
 * free-style mode. reloadImages cancels old work, loads layoutRects through TemplateLoader and
 * starts one GridImageTask per image. The last task to finish attaches the cells, reapplies the
 * seek values and adds edge handles. HandleOnTouchLister then resizes cells and records their
 * geometry in savedPositions.
 */
package com.bramerel.in.photo.collage.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;

import com.bramerel.collage.top.edit.App;
import com.bramerel.in.photo.arcmenu.ArcMenu;
import com.bramerel.in.photo.collage.CollageCellLayout;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.DefaultSprite;
import com.bramerel.in.photo.collage.EffectBinder;
import com.bramerel.in.photo.collage.EventTracker;
import com.bramerel.in.photo.collage.FilterAdapter;
import com.bramerel.in.photo.collage.FilterProcessor;
import com.bramerel.in.photo.collage.FilterTypes;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.HandleButton;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.LayoutRectInfo;
import com.bramerel.in.photo.collage.MappingRect;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.StateWriter;
import com.bramerel.in.photo.collage.StyleGridView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.AsyncTaskUtil;
import com.bramerel.in.photo.collage.TemplateUtils;
import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.ui.DecorateImageView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import com.bramerel.in.photo.filtergpu.utils.FilterGPUSingleFragment;
import com.bramerel.in.photo.filtergpu.utils.loading.LoadingProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class GridCollageActivity extends ParentCollageActivity implements SeekBar.OnSeekBarChangeListener {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_STICKER = 3;
    public static final int ANIM_DURATION = 300;
    /**
     * Request code used by removeInvalidItems when it opens ReplaceDialogActivity.
     * onActivityResult checks it before every other code. For result code 0 with data, it swaps
     * the selected cell's picture for the "replace_pic" path.
     */
    public static final int REQUEST_REPLACE_PIC = 3333;

    /**
     * Filter parameters passed to EffectBinder.bindEffect by both applyFilterTo and
     * FilterApplyTask. Because the field is static, every instance of this activity sees the same
     * object.
     */
    public static GPUImageFilter sharedFilterParams;
    public static EffectBinder.EffectHolder sharedFilterBuilder;
    /**
     * Assigned a new FilterTypes in initViews. Because it is static, each new activity instance
     * replaces the one held by the previous instance.
     */
    public static FilterTypes filterAdapter;
    /**
     * Encodes the layout as image count times 100 plus template position, so three images at
     * position 5 give 305. A remainder of 0 by 100 selects free-style mode in computeScale,
     * reloadImages, loadBitmap and GridImageTask; otherwise the remainder picks the template
     * asset. Because it is static, inner tasks and static helpers read it without going through
     * the activity.
     */
    public static int templateId;
    /**
     * Holds one GridImageTask per image, indexed like imagePaths. Each task nulls its own slot in
     * onPostExecute, so a null slot means finished or never started. reloadImages, onDestroy and
     * releaseViews cancel the non-null slots, and isCollageMode waits for all of them.
     */
    public static GridImageTask[] imageTasks;
    /**
     * Panel types accepted by getCellAt: 1 builds the template panel and 2 the background panel.
     * onItemSelected and moveItem treat type 2 as a background choice.
     */
    public static int LAYOUT_GRID_TYPE = 1;
    public static int LAYOUT_SUB_TYPE = 2;

    /**
     * Country of the locale at creation. onConfigurationChanged compares the new locale's country
     * with it and recreates the activity when they differ.
     */
    public String countryCode;
    public PopupWindow popupWindow;
    public int totalItemCount;
    public ImageView previewImage2;
    public GridCollageImageView selectedImageView;
    public DecorateImageView selectedDecorateView;
    public CollageCellLayout blockContainer;
    public FrameLayout gridContainer;
    public int pendingIndex2;
    public String pendingPath;
    public ReadyCondition readyCondition;
    /**
     * Index into both mappingRects and handleButtons of the handle being dragged, set on
     * ACTION_DOWN from the button's mapping id. A value of -1 means the button has no mapping
     * rect, and moves are then ignored.
     */
    public int draggedRectId;
    /**
     * Despite the name, holds the full width or height of the dragged handle's drawable. The touch
     * code halves it when it centres the button on an edge midpoint.
     */
    public int handleHeightHalf;
    public int handleWidthHalf;
    /**
     * Handle sizes measured in addHandleButtons; both pairs come from the same drawable.
     * rotateButtonHeight is also the smallest width or height a linked image may shrink to while
     * dragging.
     */
    public int rotateButtonHeight;
    public int rotateButtonWidth;
    public int sideButtonHeight;
    public int sideButtonWidth;
    public GridCell gridPanel;
    public Button alignTopButton;
    public Button alignMiddleButton;
    public TextView ratioLabel11;
    public TextView ratioLabel43;
    public TextView ratioLabel21;
    public TextView ratioLabel23;
    public TextView ratioLabel169;
    public TextView ratioLabel916;
    public LinearLayout styleExternalLayout;
    public LinearLayout styleBgLayout;
    public LinearLayout styleFilterLayout;
    public HorizontalScrollView styleBgScrollView;
    public GridView fontGrid;
    public SeekBar seekBar;
    public SeekBar secondAlphaSeekBar;
    public TextView secondAlphaLabel;
    public int selectedTextIndex;
    public boolean loadingDraft;

    public LayoutInflater inflater;
    public final String TAG = GridCollageActivity.class.getSimpleName();
    /**
     * Sized to originalReturnIds in onCreate and reloadFiles, and written to saved state under
     * PREV_ORDERLIST_KEY.
     */
    public int[] orderList = null;
    /**
     * Axis of the dragged mapping rect. A value of 0 moves the handle along x and changes the
     * widths of linked images; any other value moves it along y and changes heights.
     */
    public int dragAxis = -1;
    /**
     * Screen position of the preview layout, taken on ACTION_DOWN. Subtracting it and the layout
     * padding turns screen coordinates into positions inside the cell container.
     */
    public int[] containerOffset = {0, 0};
    /**
     * Raw screen point of the last applied move; each ACTION_MOVE measures its offset from it. It
     * only advances when a move is applied or no rect is dragged, so a refused move keeps building
     * up offset.
     */
    public PointF lastTouchPoint = new PointF();
    /**
     * Image ids of the dragged mapping rect. It is assigned the rect's own list rather than a
     * copy.
     */
    public ArrayList<Integer> linkedIndexes = new ArrayList<>();
    public View.OnLongClickListener longClickListener = new DragLongClickListener();
    public View.OnTouchListener touchListener = new DragTouchListener();
    /**
     * One LayoutRectInfo per cell, from TemplateLoader. Entry 0's params[0] and params[1] hold the
     * container size used for every scale, and params[10] and params[11] hold the unadjusted
     * template size.
     */
    public ArrayList<LayoutRectInfo> layoutRects = new ArrayList<>();
    /**
     * Handle views kept parallel to mappingRects: addHandleButtons gives button i mapping id i, so
     * draggedRectId indexes both lists.
     */
    public ArrayList<HandleButton> handleButtons = new ArrayList<>();
    /**
     * Shared cell edges found by buildMappingRects, each with the image ids on its sides.
     * onAfterLayout clears it before each reload.
     */
    public ArrayList<MappingRect> mappingRects = new ArrayList<>();
    /**
     * Corner seek bar value. cornerRadiusPx is derived from it as the value times 0.75, truncated,
     * so 20 gives 15 px.
     */
    public int cornerValue = 20;
    public int cornerRadiusPx = 0;
    /**
     * reloadImages rereads the template and resets image sizes only when this is 0. moveItem
     * resets it to 0, and onPostExecute attaches touch and long-click listeners only while it is
     * 0.
     */
    public int borderWidth = 0;
    public int backgroundIndex = 0;
    /**
     * Border slider value; borderFraction turns 25 into 0.0125 of the container.
     */
    public int gridSize = 25;
    /**
     * Flat list of four ints per cell (left margin, top margin, width, height), filled on
     * ACTION_UP. GridImageTask reads entries index*4 to index*4+3 when a pendingBundle exists, so
     * cell 2 uses entries 8 to 11. It is cleared on ACTION_DOWN and on every ratio or template
     * change.
     */
    public ArrayList<Integer> savedPositions = new ArrayList<>();
    /**
     * Set by a GridImageTask whose cell has no mask path. When set, the final onPostExecute builds
     * mapping rects and adds handles; onAfterLayout clears it.
     */
    public boolean needRelayout = false;
    /**
     * Set once a handle drag changes geometry. loadBitmap then copies each cell's live margins and
     * size instead of recomputing them from the template. moveItem clears it when a grid template
     * is chosen.
     */
    public boolean hasChanged = false;
    public int menuVisibility = View.GONE;
    /**
     * Free-style placement switch. False lets GridImageTask scatter new items at random; true
     * makes it copy position, scale and rotation from the previous item. The last free-style
     * onPostExecute sets it once every image has loaded, and the last grid one clears it.
     */
    public boolean pendingRefresh = false;
    /**
     * Count of GridImageTask completions since the last reloadImages. It is compared with
     * gridImageViews.length to decide whether every image has loaded.
     */
    public int loadedCount = 0;
    /**
     * Container size seen at the previous getScale call. A 0 makes the next call store the current
     * size and return 1.
     */
    public int prevContainerHeight = 0;
    public int prevContainerWidth = 0;
    /**
     * Aspect choice from 1 to 6, used by TemplateLoader, applySeekValue, computeScale and
     * scaleByRatio. A value of 0 means none is chosen, and refreshLayout then picks 1 when there
     * are three or more images.
     */
    public int ratioType = 1;
    public boolean dragging = false;
    public int pendingOffsetX = 0;
    public int pendingOffsetY = 0;
    public boolean lockTagSelected = false;
    public Activity hostActivity = this;
    public Point touchPoint = new Point();

    /**
     * Position 0 of the filter grid is the no-filter column, so it reloads the plain images; any
     * other position maps to filter position-1. Either task starts at image 0 and chains itself
     * through the rest.
     */
    public AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view2, int position, long id2) {
            if (position == 0) {
                new ImageRefreshTask(0).execute();
            } else {
                new FilterApplyTask(0, position - 1).execute();
            }
            // Each view stores the grid position, and loadBitmap later replays it through
            // applyFilterTo. selectStyleTab passes selectedTextIndex to the new adapter, so the
            // highlight survives reopening the tab.
            selectedTextIndex = position;
            colorAdapter.selectedPosition = position;
            for (int mViewInd = 0; mViewInd < gridImageViews.length; mViewInd++)
                gridImageViews[mViewInd].setFilterIndex(position);
            colorAdapter.notifyDataSetChanged();
        }
    };
    public FilterProcessor.SaveCallback saveListener = new FilterProcessor.SaveCallback() {
        @Override
        public void onSaved(Uri imageUri) {
            Toast.makeText(GridCollageActivity.this,
                    StringUtils.newBuilder("Saved: ").append(imageUri.toString()).toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * This static helper and the others below let inner tasks and listeners reach the activity's
     * fields and private methods. Each static setter further down returns the value it wrote.
     */
    public static void toggleLockFor(GridCollageActivity activity, View view) {
        activity.toggleLock(view);
    }

    public static CollageCellLayout getBlockContainer(GridCollageActivity activity) {
        return activity.blockContainer;
    }

    public static boolean isNeedRelayout(GridCollageActivity activity) {
        return activity.needRelayout;
    }

    public static boolean isPendingRefresh(GridCollageActivity activity) {
        return activity.pendingRefresh;
    }

    public static int getLoadedCount(GridCollageActivity activity) {
        return activity.loadedCount;
    }

    /**
     * Pre-increments, so the returned value is the new count: from 2 it returns 3.
     */
    public static int incrementLoadedCount(GridCollageActivity activity) {
        return ++activity.loadedCount;
    }

    public static int getBorderWidth(GridCollageActivity activity) {
        return activity.borderWidth;
    }

    public static View.OnLongClickListener getLongClickListener(GridCollageActivity activity) {
        return activity.longClickListener;
    }

    public static View.OnTouchListener getTouchListener(GridCollageActivity activity) {
        return activity.touchListener;
    }

    public static void showFilterDialogFor(GridCollageActivity activity) {
        activity.showFilterDialog();
    }

    public static void buildMappingRectsFor(GridCollageActivity activity) {
        activity.buildMappingRects();
    }

    public static int getGridSize(GridCollageActivity activity) {
        return activity.gridSize;
    }

    public static int getCornerValue(GridCollageActivity activity) {
        return activity.cornerValue;
    }

    public static int getBackgroundIndex(GridCollageActivity activity) {
        return activity.backgroundIndex;
    }

    public static int getMenuVisibility(GridCollageActivity activity) {
        return activity.menuVisibility;
    }

    public static void flipSelectedImageFor(GridCollageActivity activity) {
        activity.flipSelectedImage();
    }

    public static ArrayList getMappingRects(GridCollageActivity activity) {
        return activity.mappingRects;
    }

    public static GridImageTask[] getImageTasks() {
        return imageTasks;
    }

    public static ArrayList getHandleButtons(GridCollageActivity activity) {
        return activity.handleButtons;
    }

    // Merges adjacent mapping rects and moves their image ids to the surviving rect.
    private void mergeAdjacentMappingRects() {
        // Collapses edges that touch or overlap into single mapping rects. For each i it scans
        // every other j, skipping i's own parent and rects already merged. When rectsAdjacent
        // holds, the shorter rect by MappingRect.lengthOf is marked merged under the longer one,
        // the longer rect grows by union, and the shorter one's image ids move over. Only rects
        // never marked merged are kept, so indexes change and handles must be built afterwards.
        ArrayList<MappingRect> newRects = new ArrayList<MappingRect>();
        for (int i = 0; i < mappingRects.size(); ++i) {
            for (int j = 0; j < mappingRects.size(); ++j) {
                // When i was merged earlier in this pass, fatherId is its parent. Skipping j ==
                // fatherId stops i from merging back into the rect that absorbed it.
                int fatherId = mappingRects.get(i).isMerged() ? mappingRects.get(i).getParentId() : -1;
                if (j == i || fatherId == j || mappingRects.get(j).isMerged()) {
                    continue;
                }
                if (rectsAdjacent(mappingRects.get(i).getRect(), mappingRects.get(j).getRect())) {
                    // Ties go to j: with equal lengths, i is the one marked merged.
                    if (MappingRect.lengthOf(mappingRects.get(j).getRect()) >= MappingRect.lengthOf(mappingRects
                            .get(i).getRect())) {
                        mappingRects.get(i).setMerged(true);
                        mappingRects.get(i).setParentId(j);
                        ArrayList<Integer> sideImgIds = mappingRects.get(i).imageIds;
                        mappingRects.get(j).getRect().union(mappingRects.get(i).getRect());
                        for (int l = 0; l < sideImgIds.size(); ++l) {
                            // An already merged i sends its ids one parent step up. If its father
                            // was merged too, the father's parent receives them instead.
                            if (fatherId != -1) {
                                if (mappingRects.get(fatherId).getParentId() != -1) {
                                    fatherId = mappingRects.get(fatherId).getParentId();
                                }
                                mappingRects.get(fatherId).addImageId(sideImgIds.get(l).intValue());
                            } else {
                                mappingRects.get(j).addImageId(sideImgIds.get(l).intValue());
                            }
                        }
                    } else {
                        mappingRects.get(j).setMerged(true);
                        mappingRects.get(j).setParentId(i);
                        ArrayList<Integer> sideImgIds = mappingRects.get(j).imageIds;
                        mappingRects.get(i).getRect().union(mappingRects.get(j).getRect());
                        for (int l = 0; l < sideImgIds.size(); ++l) {
                            if (fatherId != -1) {
                                if (mappingRects.get(fatherId).getParentId() != -1) {
                                    fatherId = mappingRects.get(fatherId).getParentId();
                                }
                                mappingRects.get(fatherId).addImageId(sideImgIds.get(l).intValue());
                            } else {
                                mappingRects.get(i).addImageId(sideImgIds.get(l).intValue());
                            }
                        }
                    }
                }
            }
            // Checked after the inner loop, so a rect merged while scanning any i is dropped here.
            if (!mappingRects.get(i).isMerged()) {
                newRects.add(mappingRects.get(i));
            }
        }
        // The old list is cleared before the field points at newRects, which still holds the
        // survivors.
        mappingRects.clear();
        mappingRects = newRects;

    }

    public static ArrayList getSavedPositions(GridCollageActivity activity) {
        return activity.savedPositions;
    }

    // Collects the shared edges of all grid cells into mapping rects.
    private void buildMappingRects() {
        // Called from the final onPostExecute when needRelayout is set. For each image, each
        // non-empty getRectAt rect of its cell is matched against the existing mapping rects. A
        // match gains the image id; with no match, a new mapping rect starts with it. The scan
        // does not stop at the first match, so a side rect can join several mapping rects.
        for (int i = 0; i < imagePaths.length; ++i) {
            CollageCellLayout father = (CollageCellLayout) gridImageViews[i].getParent();
            for (int j = 0; j < 4; ++j) {
                RectF test = father.getRectAt(j);
                if (!test.isEmpty()) {
                    if (mappingRects.isEmpty()) {
                        MappingRect o = new MappingRect();
                        o.setRect(test);
                        o.addImageId(i);
                        o.setSide(j);
                        mappingRects.add(o);
                    } else {
                        boolean ableMerge = false;
                        MappingRect tempRect;
                        for (int k = 0; k < mappingRects.size(); ++k) {
                            if (mappingRects.get(k).matches(test)) {
                                tempRect = mappingRects.get(k);
                                // The side takes over the match when it is at least as long as the
                                // stored origin and, grown by 1 px on every side for rounding,
                                // contains it. This image is then added through addImageId(i, 0),
                                // and its side and rect replace the mapping rect's own. A shorter
                                // or offset side is only appended.
                                if (MappingRect.lengthOf(test) >= MappingRect.lengthOf(tempRect.getOriginRect())) {
                                    RectF testExt = new RectF(test.left - 1.0F, test.top - 1.0F, test
                                            .right + 1.0F, test.bottom + 1.0F);
                                    if (testExt.contains(tempRect.getOriginRect())) {
                                        tempRect.addImageId(i, 0);
                                        tempRect.setSide(j);
                                        tempRect.setRect(test);
                                        tempRect.setOriginRect(test);
                                    } else {
                                        tempRect.addImageId(i);
                                    }
                                } else {
                                    tempRect.addImageId(i);
                                }
                                ableMerge = true;
                            }
                        }
                        if (!ableMerge) {
                            tempRect = new MappingRect();
                            tempRect.setRect(test);
                            tempRect.addImageId(i);
                            tempRect.setSide(j);
                            mappingRects.add(tempRect);
                        }
                    }
                }
            }
        }
        // Merging waits until every side has been collected, so adjacency is judged on complete
        // edges.
        mergeAdjacentMappingRects();
    }

    public static int getRatioType(GridCollageActivity activity) {
        return activity.ratioType;
    }

    public static int getTemplateId() {
        return templateId;
    }

    public static LayoutInflater getInflater(GridCollageActivity activity) {
        return activity.inflater;
    }

    /**
     * Counts only RUNNING tasks, so pending or finished tasks give false here. isCollageMode, by
     * contrast, waits for every task to finish.
     */
    public static boolean isAnyTaskRunning() {
        if (imageTasks != null) {
            for (int i = 0; i < imageTasks.length; i++) {
                AsyncTask task = imageTasks[i];
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    return true;
                }
            }
        }
        return false;
    }

    // Highlights the button and label of the current ratio type.
    private void highlightRatioButton() {
        // All six buttons and labels are cleared first, so exactly one stays highlighted. A
        // ratioType of 0, or any value outside 1 to 6, leaves none selected. Labels take one
        // colour value when idle and another when chosen.
        alignTopButton.setSelected(false);
        alignBottomButton.setSelected(false);
        alignMiddleButton.setSelected(false);
        flipButton.setSelected(false);
        applyButton.setSelected(false);
        bottomButton.setSelected(false);
        ratioLabel11.setTextColor(-10000537);
        ratioLabel43.setTextColor(-10000537);
        ratioLabel21.setTextColor(-10000537);
        ratioLabel23.setTextColor(-10000537);
        ratioLabel169.setTextColor(-10000537);
        ratioLabel916.setTextColor(-10000537);
        switch (ratioType) {
            case 1:
                alignTopButton.setSelected(true);
                ratioLabel11.setTextColor(-16711696);
                break;
            case 2:
                alignBottomButton.setSelected(true);
                ratioLabel43.setTextColor(-16711696);
                break;
            case 3:
                alignMiddleButton.setSelected(true);
                ratioLabel21.setTextColor(-16711696);
                break;
            case 4:
                flipButton.setSelected(true);
                ratioLabel23.setTextColor(-16711696);
                break;
            case 5:
                applyButton.setSelected(true);
                ratioLabel169.setTextColor(-16711696);
                break;
            case 6:
                bottomButton.setSelected(true);
                ratioLabel916.setTextColor(-16711696);
                break;
            default:
                break;
        }
    }

    private void reloadForRatio() {
        // Saved drag positions are cleared so the tasks lay cells out from the new ratio's
        // template rather than from old pixel positions. The reload keeps the current template,
        // corner radius and border.
        if (!savedPositions.isEmpty()) {
            savedPositions.clear();
        }
        reloadImages(imagePaths, templateId, cornerRadiusPx, borderWidth);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    public void showFilterDialog() {
        // Does nothing until an arc menu touch has set selectedImageView. The fragment gets that
        // view and all image paths.
        if (selectedImageView != null) {
            FilterGPUSingleFragment editFragment = new FilterGPUSingleFragment();
            editFragment.setup(this, selectedImageView, imagePaths);
            editFragment.show(getSupportFragmentManager(), "");
        }
    }

    // Mirrors the selected image horizontally and toggles its flip flag.
    private void flipSelectedImage() {
        ParentCollageActivity activity = (ParentCollageActivity) hostActivity;
        activity.findItemById(activity.findSelectedViewId(activity.getItems()));
        if (selectedImageView != null) {
            // Mirrors the whole displayed bitmap with a -1 x scale and hands the copy to the view
            // along with its current drawable. The flag is then toggled so later reloads, filters
            // and renders know to mirror again. Two calls restore the original.
            Bitmap myImg = selectedImageView.getDrawable().getBitmap();
            StringUtils.newBuilder("imageid is ").append(selectedImageView.getDrawable().getTag()).toString();
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            selectedImageView.applyBitmap(Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),
                    matrix, true), selectedImageView.getDrawable(), false);
            if (selectedImageView.getFlipFlag()) {
                selectedImageView.setFlipFlag(false);
                return;
            }
            selectedImageView.setFlipFlag(true);
        }
    }

    @Override
    public FrameLayout getContentLayout() {
        return (FrameLayout) findViewById(R.id.grid_collage_background);
    }

    @Override
    public float getScale() {
        // Returns the factor between the fit scale for the current container size and the one for
        // the size seen at the previous call, then remembers the current size. A scale of 2.0
        // before and 1.5 now returns 0.75.
        View mainContainer = findViewById(R.id.grid_collage_main_container);
        float scale;
        float prevScale;

        // The first call, or one after a zero width or height was stored, only records the size
        // and reports no change.
        if (prevContainerWidth == 0 || prevContainerHeight == 0) {
            prevContainerWidth = mainContainer.getWidth();
            prevContainerHeight = mainContainer.getHeight();
            return 1.0f;
        }

        if (templateId % 100 != 0) {
            scale = computeScale(mainContainer.getWidth(),
                    mainContainer.getHeight(), new int[1]);
            prevScale = computeScale(prevContainerWidth, prevContainerHeight, new int[1]);
        } else {
            scale = computeScale(mainContainer.getWidth(),
                    mainContainer.getHeight(), new int[1]);
            prevScale = computeScale(prevContainerWidth, prevContainerHeight, new int[1]);
        }

        prevContainerWidth = mainContainer.getWidth();
        prevContainerHeight = mainContainer.getHeight();
        return scale / prevScale;
    }

    @Override
    public void hideEditingControls() {
        // Handles are hidden before the parent hides the other controls.
        setMainMenuVisible(false);
        super.hideEditingControls();
    }

    @Override
    public void initViews() {
        // Binds the ratio, style and main menu views. The first ratio button and label start
        // selected, matching ratioType 1.
        super.initViews();
        cancelImage = findViewById(R.id.ivToDown);
        leftLayout = findViewById(R.id.layoutSubLayout11);
        borderToolsLayout = findViewById(R.id.layoutSubLayout43);
        cropToolsLayout = findViewById(R.id.layoutSubLayout21);
        centerLayout = findViewById(R.id.layoutSubLayout23);
        layerToolsLayout = findViewById(R.id.layoutSubLayout169);
        animToolsLayout = findViewById(R.id.layoutSubLayout916);
        alignTopButton = findViewById(R.id.btnSubLayout11);
        alignBottomButton = findViewById(R.id.btnSubLayout43);
        alignMiddleButton = findViewById(R.id.btnSubLayout21);
        flipButton = findViewById(R.id.btnSubLayout23);
        applyButton = findViewById(R.id.btnSubLayout169);
        bottomButton = findViewById(R.id.btnSubLayout916);
        (ratioLabel11 = findViewById(R.id.tvSubLayout11)).setTypeface(currentTypeface);
        (ratioLabel43 = findViewById(R.id.tvSubLayout43)).setTypeface(currentTypeface);
        (ratioLabel21 = findViewById(R.id.tvSubLayout21)).setTypeface(currentTypeface);
        (ratioLabel23 = findViewById(R.id.tvSubLayout23)).setTypeface(currentTypeface);
        (ratioLabel169 = findViewById(R.id.tvSubLayout169)).setTypeface(currentTypeface);
        (ratioLabel916 = findViewById(R.id.tvSubLayout916)).setTypeface(currentTypeface);
        alignTopButton.setSelected(true);
        ratioLabel11.setTextColor(-16711696);
        rightPanel = findViewById(R.id.includeSubStyle);
        styleExternalLayout = findViewById(R.id.layoutSubStyleExternal);
        (seekBar = findViewById(R.id.sbStyleSize)).setOnSeekBarChangeListener(this);
        (titleText = findViewById(R.id.tvStyleSize)).setTypeface(currentTypeface);
        (secondAlphaSeekBar = findViewById(R.id.sbStyleCornor)).setOnSeekBarChangeListener(this);
        (secondAlphaLabel = findViewById(R.id.tvStyleCornor)).setTypeface(currentTypeface);
        styleBgLayout = findViewById(R.id.layoutSubStyleBg);
        styleBgScrollView = findViewById(R.id.hsvStyleBg);
        styleFilterLayout = findViewById(R.id.layoutSubStyleFilter);
        (fontGrid = findViewById(R.id.gvAllPicFilter)).setOnItemClickListener(filterClickListener);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Lays the filter grid out as one horizontal row: one 96 dp column per filter plus the
        // leading no-filter column, plus 64 dp. For example, 10 filters at density 2 give (11*96 +
        // 64) * 2 = 2240 px of width, with 192 px columns and no stretching.
        float gridWidth = (FilterTypes.filters.length + 1) * 96;
        float density = metrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (64.0F * density + gridWidth * density), -1);
        fontGrid.setLayoutParams(params);
        fontGrid.setColumnWidth((int) (density * 96.0F));
        fontGrid.setHorizontalSpacing(0);
        fontGrid.setStretchMode(0);
        fontGrid.setNumColumns(FilterTypes.filters.length + 1);
        filterAdapter = new FilterTypes(this);
        boldButton = findViewById(R.id.btnStyleExternal);
        italicButton = findViewById(R.id.btnStyleBg);
        underlineButton = findViewById(R.id.btnStyleFilter);
        selectStyleTab(1);
        (undoLayout = findViewById(R.id.layoutMainStyle)).setOnClickListener(this);
        (fourthToolButton = findViewById(R.id.btnMainStyle)).setOnClickListener(this);
        deleteLayout = findViewById(R.id.layoutCloseAll);
        copyLayout = findViewById(R.id.layoutSaveAll);
        // "layout_inflater" is the system service name for LayoutInflater. This inflater is used
        // by GridImageTask and loadBitmap.
        inflater = (LayoutInflater) getSystemService("layout_inflater");
        // Item count of the background panel: the colour entries plus the background drawables. It
        // is passed to getCellAt for type 2.
        totalItemCount = colors.length + STYLE_BACKGROUND_DRAWABLES.length;
    }

    @Override
    public void reloadFiles() {
        super.reloadFiles();
        // Resets to template position 1 for the image count, so four images give 401. ratioType
        // goes to 0 so refreshLayout may choose a ratio, and the border and corner sliders return
        // to 25 and 20.
        templateId = imagePaths.length * 100 + 0 + 1;
        setBackgroundIndex(0);
        ratioType = 0;
        setSelectedIndex(1);
        styleBgScrollView.removeAllViews();
        cornerValue = 20;
        gridSize = 25;
        orderList = new int[originalReturnIds.size()];
    }

    public void customOnClick(View view) {
        // Each ratio can be chosen from its button or its surrounding layout. The ratio is stored
        // before reloadForRatio so the template is read with it, and the highlight follows.
        final int id = view.getId();
        if (id == deleteLayout.getId()) {
            finish();
        } else if (id == copyLayout.getId()) {
            showResolutionDialog(0);
        } else if (id == cancelImage.getId()) {
            super.onBackPressed();
        } else if (id == alignTopButton.getId() || id == leftLayout.getId()) {
            ratioType = 1;
            reloadForRatio();
            highlightRatioButton();
        } else if (id == alignBottomButton.getId() || id == borderToolsLayout.getId()) {
            ratioType = 2;
            reloadForRatio();
            highlightRatioButton();
        } else if (id == alignMiddleButton.getId() || id == cropToolsLayout.getId()) {
            ratioType = 3;
            reloadForRatio();
            highlightRatioButton();
        } else if (id == flipButton.getId() || id == centerLayout.getId()) {
            ratioType = 4;
            reloadForRatio();
            highlightRatioButton();
        } else if (id == applyButton.getId() || id == layerToolsLayout.getId()) {
            ratioType = 5;
            reloadForRatio();
            highlightRatioButton();
        } else if (id == bottomButton.getId() || id == animToolsLayout.getId()) {
            ratioType = 6;
            reloadForRatio();
            highlightRatioButton();
        } else if (id == boldButton.getId()) {
            selectStyleTab(1);
        } else if (id == italicButton.getId()) {
            selectStyleTab(2);
        } else if (id == underlineButton.getId()) {
            selectStyleTab(3);
        }

    }

    @Override
    public void onAfterLayout() {
        // Resets drag state. When mapping rects exist, it removes every handle view from the
        // preview layout and empties both lists, so the next load rebuilds the edges from scratch.
        dragging = false;
        needRelayout = false;
        if (!mappingRects.isEmpty()) {
            if (!handleButtons.isEmpty()) {
                for (int i = 0; i < handleButtons.size(); ++i) {
                    getPreviewLayout().removeView(handleButtons.get(i));
                }
                handleButtons.clear();
            }
            mappingRects.clear();
        }

    }

    @Override
    public void refreshLayout() {
        // With no ratio chosen and three or more images, acts as if the first ratio button was
        // tapped, which sets ratioType 1 and reloads.
        if (ratioType == 0 && imagePaths.length >= 3) {
            customOnClick(alignTopButton);
        }
    }

    @Override
    public void resizeBottomButtons() {
        super.resizeBottomButtons();
    }

    public boolean openDecorateTextEditor() {
        // Returns false when none of the four panels is showing. Otherwise it closes all of them,
        // clears the alignment selection and returns true.
        if (overlayView.getVisibility() != View.VISIBLE && bottomBar4.getVisibility() != View.VISIBLE
                && bottomBar2.getVisibility() != View.VISIBLE && rightPanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        setSubMenuVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
        setAlignSelection(false, false, false);
        return true;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    // Number of layout templates available for the current image count.
    public int getTemplateCount() {
        // The array list is indexed by image count, so counts 1 to 9 pick their own template list,
        // and the method returns how many templates that list holds. Entry 0 is a colour array.
        Resources resources = getResources();
        int length = imagePaths.length;
        int[] ids = new int[]{R.array.ic_color_drawable, R.array.pc_layout_tem_100, R.array.pc_layout_tem_200, R.array.pc_layout_tem_300,
                R.array.pc_layout_tem_400, R.array.pc_layout_tem_500, R.array.pc_layout_tem_600, R.array.pc_layout_tem_700, R.array.pc_layout_tem_800,
                R.array.pc_layout_tem_900};
        TypedArray ar = resources.obtainTypedArray(ids[length]);
        int len = ar.length();
        ar.recycle();
        return len;
    }

    // Places a drag handle on every shared edge of the grid.
    @SuppressLint("ClickableViewAccessibility")
    public void addHandleButtons() {
        getPreviewLayout().getLocationOnScreen(new int[]{0, 0});
        BitmapDrawable bmp = (BitmapDrawable) getResources().getDrawable(R.drawable.pc_editbtn_rotate);
        rotateButtonWidth = bmp.getBitmap().getWidth();
        rotateButtonHeight = bmp.getBitmap().getHeight();
        BitmapDrawable tempHandleSide = (BitmapDrawable) getResources().getDrawable(R.drawable.pc_editbtn_rotate);
        sideButtonWidth = tempHandleSide.getBitmap().getWidth();
        sideButtonHeight = tempHandleSide.getBitmap().getHeight();
        // Creates one button per mapping rect. Its mapping id is the list index, which keeps
        // handleButtons and mappingRects parallel, and it is placed on the side of the rect's
        // image index cell.
        for (int i = 0; i < mappingRects.size(); ++i) {
            HandleButton button = new HandleButton(this);
            int axis = mappingRects.get(i).getAxis();
            int side = mappingRects.get(i).getSide();
            int imgIndex = mappingRects.get(i).getImageIndex();
            button.setMappingRectId(i);
            button.setFatherImageView(gridImageViews[imgIndex]);
            button.setSide(side);
            int handleWidth;
            int handleHeight;
            if (side == 0 || side == 2) {
                handleWidth = rotateButtonWidth;
                handleHeight = rotateButtonHeight;
                button.setImageResource(R.drawable.pc_editbtn_rotate);
                button.setBackground(null);
            } else {
                handleWidth = sideButtonWidth;
                handleHeight = sideButtonHeight;
                button.setImageResource(R.drawable.pc_editbtn_rotate);
                button.setBackground(null);
            }
            // The button's top-left is the side midpoint minus half its size, so a midpoint of
            // (300, 150) with a 40 x 40 drawable gives (280, 130). The same top-left is stored as
            // the current centre, which setMainMenuVisible restores.
            PointF handleCenter = getSidePoint(side, gridImageViews[imgIndex]);
            button.setX(handleCenter.x - handleWidth / 2.0F);
            button.setY(handleCenter.y - handleHeight / 2.0F);
            button.setCurrentCenter(handleCenter.x - handleWidth / 2.0F, handleCenter.y - handleHeight / 2.0F);
            button.setImgWidth(handleWidth);
            button.setImgHeight(handleHeight);
            ViewGroup.LayoutParams params = axis == MappingRect.AXIS_HORIZONTAL ?
                    new ViewGroup.LayoutParams(rotateButtonWidth, rotateButtonHeight) :
                    new ViewGroup.LayoutParams(sideButtonWidth, sideButtonHeight);
            button.setOnTouchListener(new HandleOnTouchLister());
            getPreviewLayout().addView(button, params);
            handleButtons.add(button);
        }

    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replacement picker result: sets the new path on the selected cell and resets lock, fit,
        // flip and filter, so nothing from the old picture carries over.
        if (requestCode == REQUEST_REPLACE_PIC && data != null && resultCode == 0) {
            String replaceFilePath = data.getStringExtra("replace_pic");
            setImagePath(indexOfImageView(selectedImageView),
                    replaceFilePath, false);
            selectedImageView.setLockTag(false);
            selectedImageView.resetToFit();
            selectedImageView.setFlipFlag(false);
            selectedImageView.setFilterIndex(0);
            return;
        }
        // While the handler still holds message 2, every later request code is ignored.
        if (handler.hasMessages(2))
            return;

        // Template picker result: reloadFiles resets the state, then the template id is rebuilt
        // from the chosen index, so three images at index 4 give 304.
        if (requestCode == 6 && data != null && imagePaths != null) {
            int selectedIndex = data.getIntExtra("INTENT_EXTRA_NEWLY_SELECTED_TEMPLATE_INDEX", -1);
            if (selectedIndex >= 0) {
                reloadFiles();
                setSelectedIndex(selectedIndex);
                templateId = imagePaths.length * 100 + selectedIndex;
            }
            return;
        }
        if (requestCode == 6 && resultCode == 2) {
            reloadForRatio();
            return;
        }
        // A cancelled request 100 opened from a promotion or a draft needs no reload.
        if (requestCode == 100 && resultCode == 0 && (fromPromotion || isDraft)) {
            return;
        }
        // Photo picker result for a free-style item. The tapped item's image is replaced, its flip
        // is cleared on the view and in the stored CollageItem, and everything reloads. A failed
        // setImagePath leaves the layout as it is.
        if (requestCode == 51) {
            if (resultCode == -1) {
                String[] selectedImagePath = data.getStringArrayExtra("FilePath");
                int selectedSrcImgIndex = super.indexOfCollageItem(tapImageIndex);
                if (selectedImagePath[0] != null && selectedImagePath[0].endsWith(".gif"))
                {
                    TaggedBitmapDrawable gif = (TaggedBitmapDrawable) textViews[selectedSrcImgIndex].getImageView().getDrawable();
                }
                boolean imgSetSuccess = setImagePath(selectedSrcImgIndex, selectedImagePath[0], true);
                DecorateImageView stkImgview = textViews[selectedSrcImgIndex].getImageView();
                if (imgSetSuccess) {
                    if (stkImgview != null) {
                        stkImgview.setFlipFlag(false);
                    }
                    CollageItem item = findItemById(textViews[selectedSrcImgIndex].getId());
                    if (item != null) {
                        item.setImagePath(selectedImagePath[0]);
                        item.setFlipped(false);
                    }
                    reloadImages(imagePaths, templateId, cornerRadiusPx, borderWidth);
                    return;
                }
            }
        } else if (requestCode == 50) {
            // Results 50 and 291 set inProgress before reloading. Loading tasks then mark restored
            // views, and applyRatioSelection ignores taps until the flag is cleared.
            if (resultCode == -1) {
                inProgress = true;
                reloadImages(imagePaths, templateId, cornerRadiusPx, borderWidth);
                return;
            }
        } else if (requestCode == 291) {
            inProgress = true;
            reloadImages(imagePaths, templateId, cornerRadiusPx, borderWidth);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Apart from the parent's handling, only the fourth tool button and its layout go on, to
        // open or close the background panel.
        if (id != fourthToolButton.getId() && id != undoLayout.getId()) {
            return;
        }
        applyRatioSelection(v, 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!countryCode.equals(newConfig.locale.getCountry()))
        {
            recreate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers itself in the App list here and removes itself in onDestroy.
        super.onCreate(savedInstanceState);
        ((App) getApplication()).activities.add(this);

        if (super.isFinishing()) {
            finish();
            return;
        }
        // Opening a draft makes the draft's bundle act as saved state for the branch below.
        if (getIntent().hasExtra("draft")) {
            savedInstanceState = pendingBundle;
        }
        if (hasCallingPackage()) {
            ActionBar bar = actionBar;
            if (bar != null)
            {
                bar.setTitle("Grid");
            }
        }
        // isLocked stays set until the first load dismisses its dialog and shows the tips.
        isLocked = true;
        // With saved state, the template id comes from the bundle, and a free-style id selects
        // panel item 0. A fresh start uses template position 1.
        if (savedInstanceState != null) {
            getContentLayout().setBackgroundResource(0);
            templateId = savedInstanceState.getInt("pc_tem_id");
            if (templateId % 100 == 0) {
                setSelectedIndex(0);
            }
        } else {
            setSelectedIndex(0);
            templateId = imagePaths.length * 100 + 0 + 1;
            // A call from another app or the gallery starts on background index 2 and opens the panel
            // built by getCellAt(2).
            if (!hasCallingPackage() && !isFromGallery()) {
                setBackgroundIndex(0);
            }
            else setBackgroundIndex(2);

        }
        // orderList is sized only after originalReturnIds exists.
        if (originalReturnIds == null) {
            originalReturnIds = new ArrayList<>(imagePaths.length);
        }
        orderList = new int[originalReturnIds.size()];
        setupPageView();
        // When started from another app or the gallery, the background panel opens at once in mode
        // 2. It is added to its scroll view only if the view is empty.
        if (hasCallingPackage() || isFromGallery()) {
            setMenuStates(false, true, false, false, false);
            setSubMenuVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
            mode = 2;
            gridPanel = getCellAt(2);
            if (styleBgScrollView.getChildCount() == 0) {
                styleBgScrollView.addView(gridPanel);
            }
            scrollToPanel(gridPanel, styleBgScrollView);

        }
        Intent intent = getIntent();
        if (intent.hasExtra("PhotoCollagePromotion")) {
            intent.getIntExtra("PhotoCollageNotifyID", 0);
        }
        countryCode = getResources().getConfiguration().locale.getCountry();
        arcMenu = findViewById(R.id.arcmenu);
        ArcMenu.init(arcMenu, ParentCollageActivity.arcMenuIconResIds, this);
        arcMenu.attach(this);
        // Arc menu positions: 0 opens the replacement picker, 1 toggles the lock, 2 opens the
        // filter dialog and 3 flips. The menu closes after any choice.
        arcMenu.setOnItemClickListener(new ArcMenu.OnMenuItemClickListener() {

            @Override
            public void onItemClick(Context context, View view, int pos) {
                switch (pos) {
                    case 0:
                        GridCollageActivity.this.removeInvalidItems();
                        break;
                    case 1:
                        toggleLockFor(GridCollageActivity.this, view);
                        break;
                    case 2:
                        showFilterDialogFor(GridCollageActivity.this);
                        break;
                    case 3:
                        flipSelectedImageFor(GridCollageActivity.this);
                        break;
                }
                ParentCollageActivity.closeArcMenu(GridCollageActivity.this);
            }

        });
        gridContainer = findViewById(R.id.grid_collage_block_container);
    }

    @Override
    public void onDestroy() {
        // Cancels every remaining image task with interruption and drops the shared array before
        // the parent tears down. The loading dialog is dismissed only inside this branch.
        if (imageTasks != null) {
            for (int i = 0, length = imageTasks.length; i < length; ++i) {
                if (imageTasks[i] != null) {
                    imageTasks[i].cancel(true);
                }
            }
            imageTasks = null;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
        ((App) getApplication()).activities.remove(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are applied. onPostExecute and moveItem set progress from code and call
        // applySeekValueFor themselves where needed.
        if (fromUser) {
            applySeekValue(bar, progress);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match restoreState and savePrefs. pc_corner_visible records whether the
        // background panel button was selected, so restoreState can reopen the panel.
        super.onSaveInstanceState(outState);
        outState.putInt("pc_tem_id", templateId);
        outState.putInt("pc_ratio_type", ratioType);
        outState.putInt("pc_color_id", getBackgroundIndex());
        outState.putInt("corner", cornerValue);
        outState.putInt("grid", gridSize);
        outState.putBoolean("pc_corner_visible", fourthToolButton.isSelected());
        outState.putInt("prev_container_width", prevContainerWidth);
        outState.putInt("prev_container_height", prevContainerHeight);
        outState.putIntArray("PREV_ORDERLIST_KEY", orderList);
        outState.putIntegerArrayList("image_layout", savedPositions);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        getApplicationContext();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reloads when the window regains focus, if isVisible is set and there are images.
        if (isVisible && hasFocus && imagePaths != null && imagePaths.length != 0) {
            reloadImages(imagePaths, templateId, cornerRadiusPx, borderWidth);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Starts the replacement picker; the answer arrives in onActivityResult under
     * REQUEST_REPLACE_PIC.
     */
    public void removeInvalidItems() {
        startActivityForResult(new Intent(this, ReplaceDialogActivity.class), REQUEST_REPLACE_PIC);
    }

    public static ArrayList getLayoutRects(GridCollageActivity activity) {
        return activity.layoutRects;
    }

    /**
     * Stores the flag and returns it, so the result of a call can be used in place of the written
     * value.
     */
    public static boolean setPendingRefresh(GridCollageActivity activity, boolean pendingRefresh) {
        activity.pendingRefresh = pendingRefresh;
        return pendingRefresh;
    }

    public static boolean setDragging(GridCollageActivity activity, boolean dragging) {
        activity.dragging = dragging;
        return dragging;
    }

    public static boolean setHasChanged(GridCollageActivity activity, boolean hasChanged) {
        activity.hasChanged = hasChanged;
        return hasChanged;
    }

    private void selectStyleTab(int styleIndex) {
        // Shows one of three style panes: 1 the external pane, 2 the background pane, 3 the filter
        // pane. Any other value leaves all three hidden.
        styleExternalLayout.setVisibility(View.GONE);
        styleBgLayout.setVisibility(View.GONE);
        styleFilterLayout.setVisibility(View.GONE);
        boldButton.setSelected(false);
        italicButton.setSelected(false);
        underlineButton.setSelected(false);

        if (styleIndex == 1) {
            styleExternalLayout.setVisibility(View.VISIBLE);
            boldButton.setSelected(true);
        } else if (styleIndex == 2) {
            styleBgLayout.setVisibility(View.VISIBLE);
            italicButton.setSelected(true);
        } else if (styleIndex == 3) {
            styleFilterLayout.setVisibility(View.VISIBLE);
            underlineButton.setSelected(true);
            // The filter pane renders a 168 px preview of the current collage through loadBitmap,
            // without event tracking. It rebuilds the adapter around that preview each time the
            // tab opens.
            Bitmap bm = loadBitmap(168, false);
            FilterAdapter adapter = colorAdapter = new FilterAdapter(this, bm, selectedTextIndex);
            fontGrid.setAdapter(adapter);
        }
    }

    @Override
    public GridCell getCellAt(int gridCellType) {
        // Returns the cached panel, refreshed, while it does not need rebuilding for the current
        // item count; otherwise it returns a new StyleGridView, which callers store. The template
        // panel is also rebuilt when isCountChanged reports a change for the image count. Unknown
        // types give null.
        if (gridCellType == LAYOUT_GRID_TYPE) {
            GridCell panel = itemChangeListener;
            if (panel != null && !panel.needsRebuild(getTemplateCount(), gridCellType) && !((StyleGridView) itemChangeListener).isCountChanged(imagePaths.length)) {
                itemChangeListener.refresh();
                return itemChangeListener;
            }
            return new StyleGridView(this, getTemplateCount(), gridCellType, imagePaths.length, this, true);
        }
        if (gridCellType == LAYOUT_SUB_TYPE) {
            if (gridPanel != null && !gridPanel.needsRebuild(totalItemCount, gridCellType)) {
                gridPanel.refresh();
                return gridPanel;
            }
            return new StyleGridView(this, totalItemCount, gridCellType, 0, this, false);
        }
        return null;
    }

    @Override
    public void releaseViews() {
        // Cancels the tasks without clearing the array, then removes the handles and every cell
        // from the preview.
        super.releaseViews();
        backgroundIndex = 0;
        if (imageTasks != null) {
            for (int i = 0; i < imageTasks.length; ++i) {
                if (imageTasks[i] != null) {
                    imageTasks[i].cancel(true);
                }
            }
        }
        onAfterLayout();
        getPreviewLayout().removeAllViews();
    }

    @Override
    public FrameLayout getPreviewLayout() {
        return (FrameLayout) findViewById(R.id.grid_collage_block_container);
    }

    /**
     * Background index: 0 and 1 are colours, and 2 to 38 tile STYLE_BACKGROUND_DRAWABLES[index - 2].
     * Index 39 and up use colors[index - 37]. Example: 39 maps to colors[2], and 5 tiles icon 3.
     */
    public void setBackgroundIndex(int backgroundIndex) {
        this.backgroundIndex = backgroundIndex;
        // An open background panel is refreshed first, so its selection follows the new index.
        if (mode == 2 && gridPanel != null) {
            gridPanel.refresh();
        }
        if (backgroundIndex >= 2 && backgroundIndex <= 38) {
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), STYLE_BACKGROUND_DRAWABLES[backgroundIndex - 2]);
            BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(),
                    backgroundBitmap);
            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            getPreviewLayout().setBackground(backgroundDrawable);
        } else if (backgroundIndex <= 1) {
            getPreviewLayout().setBackgroundColor(colors[backgroundIndex]);
        } else if (backgroundIndex >= 39) {
            getPreviewLayout().setBackgroundColor(colors[backgroundIndex - 37]);
        }
    }

    public static float computeScaleFor(GridCollageActivity activity, int layoutWidth, int layoutHeight, int[] padding) {
        return activity.computeScale(layoutWidth, layoutHeight, padding);
    }

    public void setMainMenuVisible(boolean isVisible) {
        // Showing moves each handle back to its stored top-left. Hiding only makes the handles
        // invisible, leaving them in place, and clears dragging so setSubMenuVisibility can show
        // them again.
        if (handleButtons.isEmpty()) {
            return;
        }
        int i;
        if (isVisible) {
            for (i = 0; i < handleButtons.size(); ++i) {
                handleButtons.get(i).setVisibility(View.VISIBLE);
                PointF handleCenter = handleButtons.get(i).getCurrentCenter();
                handleButtons.get(i).setX(handleCenter.x);
                handleButtons.get(i).setY(handleCenter.y);
            }
        } else {
            for (i = 0; i < handleButtons.size(); ++i) {
                handleButtons.get(i).setVisibility(View.INVISIBLE);
            }
            dragging = false;
        }
    }

    @Override
    public void setPanelVisibility(int editModeVis, int alphaVis, int stickerVis) {
        // The layout panel is always hidden through this path.
        setSubMenuVisibility(editModeVis, View.GONE, alphaVis, stickerVis);
    }

    public static CollageCellLayout setBlockContainer(GridCollageActivity activity,
                                                      CollageCellLayout blockContainer) {
        activity.blockContainer = blockContainer;
        return blockContainer;
    }

    @Override
    public int[] computeGridSize() {
        // Fits the template container inside the main container, minus 12 px on each side and
        // minus the border fraction on both sides. A 1024 x 1024 main container leaves 1000;
        // gridSize 25 gives a factor of 0.975; a 600 x 600 template then scales by 1.625 to 975 x
        // 975.
        View mainWrap = findViewById(R.id.grid_collage_main_container);
        int maxWidth = mainWrap.getWidth() - 12 * 2;
        int maxHeight = mainWrap.getHeight() - 12 * 2;
        float tempSize = borderFraction(gridSize);
        float calculateWidth = layoutRects.get(0).getParams()[0];
        float calculateHeight = layoutRects.get(0).getParams()[1];
        float scaleFull = (1 - tempSize * 2);
        float scale = Math.min(maxWidth * scaleFull / calculateWidth, maxHeight * scaleFull / calculateHeight);
        return new int[]{(int) (calculateWidth * scale), (int) (scale * calculateHeight)};
    }

    public static boolean setNeedRelayout(GridCollageActivity activity, boolean needRelayout) {
        activity.needRelayout = needRelayout;
        return needRelayout;
    }

    public static void layoutImageViewOf(GridCollageActivity activity, int index, int pad, GridCollageImageView view, int layoutWidth, int layoutHeight,
                                         Path mask, float scale, boolean resetScale, boolean isLeft, boolean isRight, boolean isTop, boolean isBottom) {
        activity.layoutImageView(index, pad, view, layoutWidth, layoutHeight, mask, scale, resetScale, isLeft, isRight, isTop, isBottom);
    }

    public static void applySeekValueFor(GridCollageActivity activity, SeekBar bar, int i) {
        activity.applySeekValue(bar, i);
    }

    /**
     * Builds a dialog that the back key cannot close, filling its window with the loading layout
     * and spinner. Callers keep it in progressDialog and reuse it.
     */
    public static Dialog createLoadingDialog(Context context) {
        // 首先得到整个View
        View view = LayoutInflater.from(context).inflate(R.layout.sub_style_filter_loadingdialog,
                null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutDialogview);
        ((LoadingProgressBar) view.findViewById(R.id.pboading)).setIndeterminateDrawable(new DefaultSprite());
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_style);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // 第一个参数为布局，第二个参数为参数设置
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;

    }

    public void removeStickerViews(ArrayList<CollageItem> items, FrameLayout layout) {
        // Removes only views that are direct children of the layout, each found by its item's id.
        // Edit buttons are removed afterwards, even when there are no items.
        if (items != null && !items.isEmpty() && layout != null) {
            for (int i = 0; i < items.size(); i++) {
                View view = layout.findViewById(items.get(i).getId());
                if (view != null && layout.indexOfChild(view) != -1) {
                    layout.removeView(view);
                }
            }
        }
        DecorateItemView.removeEditButtons(layout);
    }

    @Override
    public void onItemSelected(int type, int position, int newTemplateId) {
        // Type 2 is a background pick, handled by moveItem. Any other type is a template pick:
        // handles and saved drag positions are cleared, and the new template id is stored before
        // the parent handles the choice.
        if (type == 2) {
            this.mode = type;
            moveItem(type, position);
            return;
        }
        onAfterLayout();
        if (!savedPositions.isEmpty()) {
            savedPositions.clear();
        }
        getPreviewLayout().setVisibility(View.VISIBLE);
        setMenuStates(true, false, false, false, false);
        GridCollageActivity.templateId = newTemplateId;
        super.onItemSelected(type, position, newTemplateId);
    }

    @Override
    public boolean isCollageMode() {
        // Returns false while any task is pending or running. After that, it needs at least one
        // fully filled view array: gridImageViews in grid mode or textViews in free-style mode.
        if (imageTasks != null) {
            for (int i = 0; i < imageTasks.length; i++) {
                AsyncTask task = imageTasks[i];
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    return false;
                }
            }
        }
        if (gridImageViews == null && textViews == null) {
            return false;
        }
        boolean allGridViews = true;
        for (int i = 0; i < gridImageViews.length; i++) {
            if (gridImageViews[i] == null) {
                allGridViews = false;
            }
        }
        boolean allItemViews = true;
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i] == null) {
                allItemViews = false;
            }
        }
        return allGridViews || allItemViews;
    }

    private void applyRatioSelection(View view, int requestedMode) {
        // Only mode 2 is accepted, and nothing happens while inProgress is set. A selected button
        // means the panel is open, so the call closes it; otherwise it opens it.
        if (requestedMode != 2 || inProgress) {
            return;
        }

        if (view.isSelected()) {
            setMenuStates(false, false, false, false, false);
            setSubMenuVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            setMenuStates(false, true, false, false, false);
            setSubMenuVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        }

        mode = 2;
        // The panel is added to the scroll view on first use. After that, getCellAt returns the
        // cached or rebuilt panel and the view scrolls to its selection.
        if (styleBgScrollView.getChildCount() == 0) {
            gridPanel = getCellAt(2);
            styleBgScrollView.addView(gridPanel);
            scrollToPanel(gridPanel, styleBgScrollView);
            return;
        }
        scrollToPanel(gridPanel = getCellAt(2), styleBgScrollView);
    }

    private void toggleLock(View view) {
        // After toggling, the arc menu item's selected state mirrors the lock flag.
        if (selectedImageView != null) {
            selectedImageView.setLockTag(!selectedImageView.getLockTag());
        }
        ((ImageView) view).setSelected(selectedImageView.getLockTag());
    }

    @Override
    public void moveItem(int type, int position) {
        if (type != 2) {
            // Turns a template position into a template id using the image count, so five images
            // at position 3 give 503. The border width goes to 0 so reloadImages rereads the
            // template. Position 0 is free-style and clears needRelayout; other positions clear
            // hasChanged so rendering uses template geometry.
            int newTemplateId = imagePaths.length * 100 + position;
            borderWidth = 0;
            if (newTemplateId % 100 == 0) {
                needRelayout = false;
            } else {
                hasChanged = false;
            }
            reloadImages(imagePaths, newTemplateId, cornerRadiusPx, borderWidth);
            // Setting progress from code does not reach applySeekValue, because onProgressChanged
            // only reacts to user changes.
            secondAlphaSeekBar.setProgress(cornerValue);
        } else {
            setBackgroundIndex(position);
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Reads the keys written by onSaveInstanceState. Missing values fall back to 0 or to the
        // current value.
        super.restoreState(bundle);
        templateId = bundle.getInt("pc_tem_id", 0);
        ratioType = bundle.getInt("pc_ratio_type", 0);
        setBackgroundIndex(bundle.getInt("pc_color_id", 0));
        cornerValue = bundle.getInt("corner", cornerValue);
        // The pixel radius is rebuilt from the slider value, so 30 gives 22.
        cornerRadiusPx = (int) (cornerValue * 0.75);
        gridSize = bundle.getInt("grid", gridSize);
        // A selected background panel button is clicked again 50 ms later through onClick, the
        // same path a tap takes.
        if (bundle.getBoolean("pc_corner_visible", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GridCollageActivity activity = GridCollageActivity.this;
                    activity.onClick(activity.fourthToolButton);
                }
            }, 50L);
        }
        prevContainerWidth = bundle.getInt("prev_container_width", 0);
        prevContainerHeight = bundle.getInt("prev_container_height", 0);
        ArrayList<Integer> positions = bundle.getIntegerArrayList("image_layout");
        if (positions != null) {
            savedPositions = positions;
        }
        // A draft that is still loading keeps every menu and panel closed.
        if (inProgress) {
            setMenuStates(false, false, false, false, false);
            setSubMenuVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    @Override
    public void setAlignSelection(boolean main, boolean alpha, boolean font) {
        setMenuStates(main, false, alpha, font, false);
    }

    public void setMenuStates(boolean main, boolean layout, boolean alpha, boolean font,
                              boolean sticker) {
        // The fourth tool button's selected state tracks the layout panel. Opening any menu clears
        // the edit controller's selection.
        super.setAlignSelection(main, alpha, font);
        fourthToolButton.setSelected(layout);
        if (main || layout || alpha || font) {
            getEditController().clearSelection();
        }
    }

    public void setSubMenuVisibility(int editModeVis, int layoutVis, int alphaVis, int stickerVis) {
        // Records the edit mode visibility for onPostExecute. Handles appear only when edit mode
        // is visible, dragging is off and needRelayout is set. GONE hides them, and INVISIBLE
        // leaves them as they are.
        super.setPanelVisibility(editModeVis, alphaVis, stickerVis);
        overlayView.setVisibility(editModeVis);
        rightPanel.setVisibility(layoutVis);
        menuVisibility = editModeVis;
        if (editModeVis == View.VISIBLE && !dragging && needRelayout) {
            setMainMenuVisible(true);
        } else if (editModeVis == View.GONE) {
            setMainMenuVisible(false);
        }
    }

    @Override
    public void scrollToPanel(final GridCell panel, final HorizontalScrollView scrollView) {
        // For the background panel, waits 50 ms, then scrolls so the selected child sits near the
        // screen centre: child x minus half the screen width plus half the icon width. A child at
        // 900 on a 1080 px screen with an 80 px icon gives 900 - 540 + 40 = 400. When the view
        // already sits at that position, the runnable posts itself again after 50 ms. Exceptions
        // are swallowed.
        if (panel == gridPanel) {
            final int margin = getResources().getDimensionPixelSize
                    (R.dimen.bottom_menu_layout_icon_selected_w) / 2;
            new Handler().postDelayed(new Runnable() {
                @Override
                @RequiresApi(api = 17)
                public void run() {
                    displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                    int scrollX = panel.getChildPositionX() - displayMetrics.widthPixels / 2 + margin;
                    try {
                        if (scrollView != null && scrollView.getScrollX() != scrollX) {
                            scrollView.scrollTo(scrollX, 0);
                            return;
                        }
                        new Handler().postDelayed(this, 50L);
                    } catch (Exception ignored) {
                    }
                }
            }, 50L);
            return;
        }
        super.scrollToPanel(panel, scrollView);
    }

    private void applySeekValue(SeekBar bar, int seekProgress) {
        // Applies only once every image has a grid view. The border bar recomputes the container
        // from the unadjusted template size and the new border, then moves each cell by the change
        // in its pixel rectangle, so dragged offsets survive.
        if (gridImageViews != null && gridImageViews.length == imagePaths.length) {
            if (bar == seekBar) {
                View mainWrap = findViewById(R.id.grid_collage_main_container);
                // scale0 is taken before gridSize changes, so the old cell pixels are computed
                // with the old scale.
                float scale0 = computeScale(mainWrap.getWidth(), mainWrap.getHeight(), new int[1]);
                gridSize = seekProgress;
                titleText.setText("" + seekProgress);
                if (imagePaths.length > 0) {
                    float tempSize = borderFraction(gridSize);
                    float[] np = layoutRects.get(0).getParams();
                    switch (ratioType) {
                        case 1: {
                            // Uses the same ratio arithmetic as TemplateLoader.loadLayout. Ratio 1
                            // with a 1000 x 1000 template and gridSize 25 gives a 25 unit border
                            // and a 975 x 975 container. Ratios 4 and 6 take the border from the
                            // height instead.
                            float border = tempSize * 2.0F * np[10];
                            np[0] = np[10] - border;
                            np[1] = np[11] - border;
                            break;
                        }
                        case 2: {
                            float border = tempSize * 2.0F * np[10];
                            np[0] = np[10] - border;
                            np[1] = np[11] * 0.75F - border;
                            break;
                        }
                        case 3: {
                            float border = tempSize * 2.0F * np[10];
                            np[0] = np[10] - border;
                            np[1] = np[11] * 0.5F - border;
                            break;
                        }
                        case 4: {
                            float border = tempSize * 2.0F * np[11];
                            np[0] = np[10] * 0.6667F - border;
                            np[1] = np[11] - border;
                            break;
                        }
                        case 5: {
                            float border = tempSize * 2.0F * np[10];
                            np[0] = np[10] - border;
                            np[1] = np[11] * 0.5625F - border;
                            break;
                        }
                        case 6: {
                            float border = tempSize * 2.0F * np[11];
                            np[0] = np[10] * 0.5625F - border;
                            np[1] = np[11] - border;
                            break;
                        }
                        default:
                            break;
                    }
                    // The new container size is copied into every cell's params. factorX and
                    // factorY are the shrink factors for the original cell values, 0.975 in the
                    // example above.
                    float[] oldScale = {np[0], np[1]};
                    float factorX = np[0] / np[10];
                    float factorY = np[1] / np[11];
                    int[] containerPadding = new int[1];
                    float scale = computeScale(mainWrap.getWidth(), mainWrap.getHeight(),
                            containerPadding);
                    for (int i = 0; i < imagePaths.length; ++i) {
                        final LayoutRectInfo layoutInfo = layoutRects.get(i);
                        np = layoutInfo.getParams();
                        // Old pixel rectangle of the cell from params 6 to 9: left and top rounded
                        // down, width and height rounded up.
                        int ox1 = (int) Math.floor(np[6] * scale0);
                        int oy1 = (int) Math.floor(np[7] * scale0);
                        int ox2 = (int) Math.ceil(np[8] * scale0);
                        int oy2 = (int) Math.ceil(scale0 * np[9]);
                        np[0] = oldScale[0];
                        np[1] = oldScale[1];
                        // Cell values are rebuilt from the untouched originals in params 12 to 15,
                        // so repeated slider moves do not compound.
                        np[6] = np[12] * factorX;
                        np[8] = np[14] * factorX;
                        np[7] = np[13] * factorY;
                        np[9] = np[15] * factorY;
                        layoutInfo.scalePath(factorX, factorY);
                        int nx1 = (int) Math.floor(np[6] * scale);
                        int ny1 = (int) Math.floor(np[7] * scale);
                        int nx2 = (int) Math.ceil(np[8] * scale);
                        int ny2 = (int) Math.ceil(np[9] * scale);
                        if (gridImageViews[i] != null) {
                            View fatherR = (View) gridImageViews[i].getParent();
                            if (fatherR != null) {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fatherR.getLayoutParams();
                                int w = params.width;
                                int h = params.height;
                                int leftMargin = params.leftMargin;
                                int topMargin = params.topMargin;
                                // Width, height and margins change by the difference between the
                                // new and old template pixels, which keeps any drag. A width of
                                // 300 with old template width 300 and new 293 becomes 293.
                                params.width = nx2 + (w - ox2);
                                params.height = h - oy2 + ny2;
                                params.leftMargin = leftMargin - ox1 + nx1;
                                params.topMargin = topMargin - oy1 + ny1;
                                // resetScale is true, so the image view rescales its content by
                                // the ratio of new to old size.
                                layoutImageView(i, containerPadding[0], gridImageViews[i], params.width,
                                        params.height, layoutInfo.getPath(), scale,
                                        true, layoutInfo.leftEdge, layoutInfo.rightEdge,
                                        layoutInfo.topEdge, layoutInfo.bottomEdge);
                                imageWidths[i] = params.width;
                                imageHeights[i] = params.height;
                                fatherR.invalidate();
                            }
                        }
                    }
                    // The preview gets the border as equal padding on all four sides.
                    FrameLayout contentLayout = getPreviewLayout();
                    contentLayout.setPadding(containerPadding[0], containerPadding[0],
                            containerPadding[0], containerPadding[0]);
                    contentLayout.invalidate();
                    return;
                }
            } else if (bar == secondAlphaSeekBar) {
                secondAlphaLabel.setText("" + seekProgress);
                // The corner radius is the slider value times 0.75, truncated, so 30 gives 22 px
                // for every cell.
                int tempValue = (int) (seekProgress * 0.75);
                cornerValue = seekProgress;
                cornerRadiusPx = tempValue;
                for (int i = 0; i < imagePaths.length; ++i) {
                    if (gridImageViews[i] != null) {
                        gridImageViews[i].setCornerRadius(tempValue);
                    }
                }
            }
        }
    }

    private void applyFilterTo(GridCollageImageView view, int filterInd) {
        // filterInd counts the no-filter column, so 1 selects filter 0. The source is decoded
        // again from the view's path at the current bitmap size, using the view id as the cell
        // index, and mirrored when flipped. The filter therefore always starts from the original
        // picture.
        int index = filterInd - 1;
        GPUImageFilter filter = FilterTypes.createFilter(this, FilterTypes.filterList.get(index).getType());
        Bitmap current = view.getDrawable().getBitmap();
        Bitmap source = ImageUtils.loadBitmap(this, imagePaths[view.getId()], current.getWidth(), current.getHeight());
        if (view.getFlipFlag()) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0F, 1.0F);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        FilterProcessor processor = new FilterProcessor(this);
        EffectBinder.bindEffect(index, processor, filter, sharedFilterParams);
        Bitmap result = processor.process(source);
        processor.release();
        // The old drawable is taken before the new bitmap is set and recycled afterwards.
        TaggedBitmapDrawable drawable = view.getDrawable();
        view.setImageBitmap(result);
        if (drawable != null) {
            drawable.recycleBitmaps();
        }
    }

    private void setReadyCondition(ReadyCondition condition) {
        readyCondition = condition;
    }

    private float computeScale(int layoutWidth, int layoutHeight, int[] padding) {
        // In grid mode, padding is half the border fraction of the width for ratios 1, 2, 3 and 5,
        // and of the height otherwise; the scale fits the template container in the space left. A
        // width of 1000 with gridSize 25 gives round(6.25) = 6 px. padding[0] is an output.
        if (templateId % 100 != 0) {
            float tempSize = borderFraction(gridSize);
            switch (ratioType) {
                case 1:
                case 2:
                case 3:
                case 5:
                    padding[0] = Math.round(tempSize * layoutWidth / 2.0F);
                    break;
                case 4:
                case 6:
                    padding[0] = Math.round(tempSize * layoutHeight / 2.0F);
                    break;
                default:
                    padding[0] = Math.round(tempSize * layoutHeight / 2.0F);
                    break;
            }
            float[] calculateRect = layoutRects.get(0).getParams();
            return Math.min((layoutWidth - padding[0] * 2) / calculateRect[0], (layoutHeight - padding[0] * 2) / calculateRect[1]);
        }
        // Free-style mode uses no padding and leaves padding[0] unchanged.
        float[] calculateRect = layoutRects.get(0).getParams();
        return Math.min(layoutWidth / calculateRect[0], layoutHeight / calculateRect[1]);
    }

    private boolean rectsAdjacent(RectF rectA, RectF rectB) {
        // Rects count as adjacent when one contains the other, or when they overlap and share
        // their horizontal or vertical extent within 1 px. They also count when they do not
        // overlap but share one extent within 1 px and meet end to end within 1 px on the other
        // axis. For example, (0, 0, 10, 5) and (0, 5, 10, 8) do not intersect, but they share left
        // and right and touch at y = 5, so they are adjacent.
        if (rectA.contains(rectB) || rectB.contains(rectA)) {
            return true;
        }
        if (RectF.intersects(rectA, rectB) && ((rectA.left == rectB.left && rectA.right == rectB.right)
                || (rectA.top == rectB.top && rectA.bottom == rectB.bottom))) {
            return true;
        }
        if (RectF.intersects(rectA, rectB) && ((Math.abs(rectA.left - rectB.left) <= 1.0f
                && Math.abs(rectA.right - rectB.right) <= 1.0f)
                || (Math.abs(rectA.top - rectB.top) <= 1.0f && Math.abs(rectA.bottom - rectB.bottom) <= 1.0f))) {
            return true;
        }
        if (!RectF.intersects(rectA, rectB)) {
            if (Math.abs(rectA.left - rectB.left) <= 1.0f && Math.abs(rectA.right - rectB.right) <= 1.0f
                    && (Math.abs(rectA.bottom - rectB.top) <= 1.0f || Math.abs(rectA.top - rectB.bottom) <= 1.0f)) {
                return true;
            }
            if (Math.abs(rectA.top - rectB.top) <= 1.0f && Math.abs(rectA.bottom - rectB.bottom) <= 1.0f
                    && (Math.abs(rectA.right - rectB.left) - 1.0f <= 0.0f || Math.abs(rectA.left - rectB.right) - 1.0f <= 0.0f)) {
                return true;
            }
        }
        return false;
    }

    // Cancels old tasks, reloads the template layout and starts one loading task per image.
    private void reloadImages(String[] paths, int requestedTemplateId, int radius, int border) {
        // Unfinished tasks are cancelled with interruption before new ones replace the shared
        // array.
        if (imageTasks != null) {
            for (int i = 0; i < imageTasks.length; i++) {
                AsyncTask task = imageTasks[i];
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
            imageTasks = null;
        }
        removeStickerViews(getItems(), getCollageLayout());
        onAfterLayout();
        int length = paths.length;
        imageTasks = new GridImageTask[length];
        // The old view arrays are kept so their drawables can be handed to the new tasks, which
        // may reuse the bitmaps instead of decoding again.
        GridCollageImageView[] oldViews = gridImageViews;
        gridImageViews = new GridCollageImageView[length];
        DecorateItemView[] oldItems = textViews;
        textViews = new DecorateItemView[length];
        loadedCount = 0;
        boolean templateChanged;
        // With a zero border, the image sizes reset and the template is reread. Template 0 becomes
        // position 1, and a free-style id still loads position 1's layout, so 400 loads 401; the
        // free-style branches below read flip flags from it. A non-zero border keeps the previous
        // layoutRects and treats the template as unchanged.
        if (border == 0) {
            imageWidths = new int[length];
            imageHeights = new int[length];
            if (requestedTemplateId == 0) {
                requestedTemplateId = length * 100 + 0 + 1;
            }
            if (templateId != requestedTemplateId) {
                templateId = requestedTemplateId;
                templateChanged = true;
            } else {
                templateChanged = false;
            }
            int layoutId = requestedTemplateId % 100 == 0 ? length * 100 + 0 + 1 : requestedTemplateId;
            layoutRects = TemplateLoader.load(new TemplateLoader(ratioType), layoutId, this, borderFraction(gridSize));
        } else {
            templateChanged = false;
        }
        if (templateId % 100 != 0) {
            removeStickerViews(getItems(), getCollageLayout());
            // First load in grid mode: there are no old drawables, and only the last task gets
            // true as its final argument.
            if (oldViews == null && oldItems == null) {
                for (int i = 0; i < length; i++) {
                    if (i == length - 1) {
                        imageTasks[i] = new GridImageTask(paths[i], i, radius, null, null, true);
                    } else {
                        imageTasks[i] = new GridImageTask(paths[i], i, radius, null, null, false);
                    }
                    AsyncTaskUtil.execute(imageTasks[i], new Void[0]);
                }
            } else {
                // Each old drawable is taken from the old grid view, or failing that from the old
                // item's image view, and detached from it. The flip state moves into the layout
                // info so the new task can apply it again.
                for (int i = 0; i < length; i++) {
                    TaggedBitmapDrawable drawable;
                    if (oldViews[i] != null) {
                        drawable = oldViews[i].getDrawable();
                        oldViews[i].setImageDrawable(null);
                    } else if (oldItems[i] != null && oldItems[i].getImageView() != null) {
                        drawable = (TaggedBitmapDrawable) oldItems[i].getImageView().getDrawable();
                        oldItems[i].getImageView().setImageDrawable(null);
                    } else {
                        drawable = null;
                    }
                    if (oldViews[i] != null) {
                        LayoutRectInfo layoutInfo = layoutRects.get(i);
                        if (oldViews[i].getFlipFlag()) {
                            layoutInfo.setFlipped(true);
                        } else {
                            layoutInfo.setFlipped(false);
                        }
                        imageTasks[i] = new GridImageTask(paths[i], i, radius, drawable, null, true);
                    } else {
                        LayoutRectInfo layoutInfo = layoutRects.get(i);
                        if (oldItems[i] != null && oldItems[i].getImageView() != null && oldItems[i].getImageView().getFlipFlag()) {
                            layoutInfo.setFlipped(true);
                        } else {
                            layoutInfo.setFlipped(false);
                        }
                        imageTasks[i] = new GridImageTask(paths[i], i, radius, drawable, null, false);
                    }
                    AsyncTaskUtil.execute(imageTasks[i], new Void[0]);
                }
            }
        } else if (oldItems == null) {
            for (int i = 0; i < length; i++) {
                boolean isLast = i == length - 1;
                imageTasks[i] = new GridImageTask(paths[i], i, radius, null, null, isLast);
                AsyncTaskUtil.execute(imageTasks[i], new Void[0]);
            }
        } else {
            // A free-style reload prefers the old item's drawable. It also passes the old item,
            // from which the task can copy position and scale.
            for (int i = 0; i < length; i++) {
                TaggedBitmapDrawable drawable;
                if (oldItems[i] != null && oldItems[i].getImageView() != null) {
                    drawable = (TaggedBitmapDrawable) oldItems[i].getImageView().getDrawable();
                    oldItems[i].getImageView().setImageDrawable(null);
                } else if (oldViews[i] != null) {
                    drawable = oldViews[i].getDrawable();
                    oldViews[i].setImageDrawable(null);
                } else {
                    drawable = null;
                }
                if (oldViews[i] != null) {
                    LayoutRectInfo layoutInfo = layoutRects.get(i);
                    if (oldViews[i].getFlipFlag()) {
                        layoutInfo.setFlipped(true);
                    } else {
                        layoutInfo.setFlipped(false);
                    }
                    imageTasks[i] = new GridImageTask(paths[i], i, radius, drawable, oldItems[i], true);
                } else {
                    LayoutRectInfo layoutInfo = layoutRects.get(i);
                    if (oldItems[i].getImageView().getFlipFlag()) {
                        layoutInfo.setFlipped(true);
                    } else {
                        layoutInfo.setFlipped(false);
                    }
                    imageTasks[i] = new GridImageTask(paths[i], i, radius, drawable, oldItems[i], false);
                }
                AsyncTaskUtil.execute(imageTasks[i], new Void[0]);
            }
        }
        if (!templateChanged && !isVisible && !isDraft) {
            return;
        }
        if (!templateChanged && isVisible && pendingBundle != null && !isDraft) {}
    }

    // Sizes an image view inside its cell; some templates use a double gap on certain sides.
    private void layoutImageView(int index, int pad, final GridCollageImageView view, int layoutWidth,
                                 int layoutHeight, Path mask, float scaleTemp, boolean resetScale,
                                 boolean isLeft, boolean isRight, boolean isTop, boolean isBottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }

        // The old size is read before it changes; beginRestore later scales the content by new to
        // old size.
        final int w = params.width;
        final int h = params.height;
        final CollageCellLayout father = (CollageCellLayout) view.getParent();
        // The listed template ids get a double gap on chosen sides of chosen cells. Every other
        // template uses the same padding on all four sides.
        boolean noEffect = (templateId != 303 && templateId != 305 && templateId != 306
                && templateId != 308 && templateId != 405 && templateId != 410 && templateId != 411
                && templateId != 412 && templateId != 605 && templateId != 804
                && templateId != 905);
        if (noEffect) {
            int left = isLeft ? pad : Math.round(pad);
            int right = isRight ? pad : Math.round(pad);
            int top = isTop ? pad : Math.round(pad);
            int bottom = isBottom ? pad : Math.round(pad);
            // A 300 x 200 cell with pad 6 gives a 288 x 188 image. A mask path is transformed in
            // place by (288/300) and (188/200) times the template scale before the view takes it,
            // and the cell gets the same padding.
            params.width = layoutWidth - left - right;
            params.height = layoutHeight - top - bottom;
            if (mask != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(((float) params.width / layoutWidth) * scaleTemp,
                        ((float) params.height / layoutHeight) * scaleTemp);
                mask.transform(matrix);
                view.setPath(mask);
            }
            if (father != null) {
                father.setPadding(left, top, right, bottom);
                father.invalidate();
            } else {
                view.invalidate();
            }
        } else {
            int left = pad;
            int top = pad;
            int right = pad;
            int bottom = pad;
            // For template 303, cell 0 gets 12 px on the left and bottom and 6 px on the top and
            // right, so a 300 x 200 cell holds a 282 x 182 image. Cells not listed for a template
            // keep the single gap.
            switch (templateId) {
                case 303:
                    switch (index) {
                        case 0:
                            left = pad * 2;
                            bottom = pad * 2;
                            break;
                        case 1:
                            top = pad * 2;
                            bottom = pad * 2;
                            break;
                        case 2:
                            left = pad * 2;
                            right = pad * 2;
                            break;
                    }
                    break;
                case 305:
                    switch (index) {
                        case 0:
                            bottom = pad * 2;
                            break;
                        case 2:
                            left = pad * 2;
                            break;
                    }
                    break;
                case 306:
                    switch (index) {
                        case 0:
                        case 2:
                            top = pad * 2;
                            break;
                        case 1:
                            left = pad * 2;
                            right = pad * 2;
                            bottom = pad * 2;
                            break;
                    }
                    break;
                case 308:
                    switch (index) {
                        case 0:
                            bottom = pad * 2;
                            break;
                        case 1:
                            left = pad * 2;
                            right = pad * 2;
                            break;
                        case 2:
                            top = pad * 2;
                            break;
                    }
                    break;
                case 405:
                case 410:
                    switch (index) {
                        case 0:
                        case 2:
                            top = pad << 1;
                            bottom = pad << 1;
                            break;
                        case 1:
                        case 3:
                            left = pad << 1;
                            right = pad << 1;
                            break;
                    }
                    break;
                case 411:
                    switch (index) {
                        case 0:
                        case 3:
                            left = pad << 1;
                            right = pad << 1;
                            break;
                        case 1:
                            bottom = pad << 1;
                            break;
                        case 2:
                            top = pad << 1;
                            break;
                    }
                    break;
                case 605:
                    switch (index) {
                        case 1:
                            right = pad + pad;
                            break;
                        case 2:
                            bottom = pad + pad;
                            break;
                        case 3:
                            top = pad + pad;
                            break;
                        case 4:
                            left = pad + pad;
                            break;
                    }
                    break;
                case 804:
                    switch (index) {
                        case 0:
                        case 6:
                            left = pad + pad;
                            bottom = pad + pad;
                            break;
                        case 1:
                        case 7:
                            top = pad + pad;
                            right = pad + pad;
                            break;
                        case 2:
                        case 4:
                            right = pad + pad;
                            bottom = pad + pad;
                            break;
                        case 3:
                        case 5:
                            left = pad + pad;
                            top = pad + pad;
                            break;
                    }
                    break;
                case 905:
                    switch (index) {
                        case 0:
                        case 5:
                            left = pad + pad;
                            break;
                        case 1:
                        case 3:
                            top = pad + pad;
                            break;
                        case 2:
                        case 6:
                            right = pad + pad;
                            break;
                        case 4:
                        case 7:
                            bottom = pad + pad;
                            break;
                    }
                    break;
                default:
                    break;
            }
            params.width = layoutWidth - left - right;
            params.height = layoutHeight - top - bottom;
            if (mask != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(((float) params.width / layoutWidth) * scaleTemp,
                        ((float) params.height / layoutHeight) * scaleTemp);
                mask.transform(matrix);
                view.setPath(mask);
            }
            if (father != null) {
                father.setPadding(left, top, right, bottom);
                father.invalidate();
            } else {
                view.invalidate();
            }
        }
        if (resetScale) {
            view.beginRestore((float) params.width / w, ((float) params.height / h));
        }
    }

    // Rounds a size to a multiple of ten scaled by the current ratio.
    @Override
    public int scaleByRatio(int size) {
        // Ratios 2 to 6 scale the size by their factor and round to the nearest ten: ratio 2 turns
        // 1080 into 810, and ratio 4 turns 1000 into 666.7, which becomes 670. Ratio 1, 0 and any
        // other value return the size unchanged, without rounding.
        int round;
        switch (ratioType) {
            case 2:
                round = Math.round(size * 0.75F / 10.0F);
                break;
            case 3:
                round = Math.round(size * 0.5F / 10.0F);
                break;
            case 4:
                round = Math.round(size * 0.6667F / 10.0F);
                break;
            case 5:
            case 6:
                round = Math.round(size * 0.5625F / 10.0F);
                break;
            default:
                return size;
        }
        return round * 10;
    }

    // Renders the whole collage off screen into a bitmap whose longer side is maxSize.
    @Override
    public Bitmap loadBitmap(int maxSize, boolean track) throws OutOfMemoryError {
        // Builds a detached root, frame and block view tree; the block reuses the preview layout's
        // id. The frame takes the background's aspect with its longer side set to maxSize, and
        // ratio converts screen pixels to output pixels. A 1080 x 1350 background with maxSize
        // 2000 gives ratio 1.481 and a 1600 x 2000 frame.
        FrameLayout root = new FrameLayout(this);
        FrameLayout frame = new FrameLayout(this);
        FrameLayout block = new FrameLayout(this);
        block.setId(R.id.grid_collage_block_container);
        FrameLayout background = findViewById(R.id.grid_collage_background);
        int width = background.getWidth();
        int height = background.getHeight();
        ViewGroup.LayoutParams params;
        float ratio;
        if (width > height) {
            float size = maxSize;
            float longSide = width;
            ratio = size / longSide;
            params = new ViewGroup.LayoutParams(maxSize, (int) (height / longSide * size));
            frame.setLayoutParams(params);
        } else {
            float size = maxSize;
            float longSide = height;
            ratio = size / longSide;
            params = new ViewGroup.LayoutParams((int) (width / longSide * size), maxSize);
            frame.setLayoutParams(params);
        }
        int[] padding = new int[1];
        View mainWrap = findViewById(R.id.grid_collage_main_container);
        // Cell positions are first computed in screen pixels with the live container's scale, then
        // multiplied by ratio.
        float scale = computeScale(mainWrap.getWidth(), mainWrap.getHeight(), padding);
        frame.addView(block, params.width, params.height);
        root.addView(frame);
        if (templateId % 100 != 0) {
            int pad = (int) (padding[0] * ratio);
            block.setPadding(pad, pad, pad, pad);
        } else {
            block.setPadding(0, 0, 0, 0);
        }
        int length = imagePaths.length;
        GridCollageImageView[] views = new GridCollageImageView[length];
        if (track) {
            EventTracker.logEvent(this, "whichgrid", StringUtils.newBuilder("").append(templateId).toString());
        }
        if (templateId % 100 != 0) {
            for (int i = 0; i < length; i++) {
                LayoutRectInfo layoutInfo = layoutRects.get(i);
                // Each cell's rectangle comes from the template. After a handle drag, the live
                // cell margins and size are used instead, so the render matches the screen. A
                // missing grid view stops the render with null.
                int cellLeft = (int) ((int) Math.floor(layoutInfo.getParams()[6] * scale) * ratio);
                int cellTop = (int) ((int) Math.floor(layoutInfo.getParams()[7] * scale) * ratio);
                int cellWidth = (int) ((int) Math.ceil(layoutInfo.getParams()[8] * scale) * ratio);
                int cellHeight = (int) ((int) Math.ceil(layoutInfo.getParams()[9] * scale) * ratio);
                if (gridImageViews == null || gridImageViews[i] == null) {
                    return null;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((View) gridImageViews[i].getParent())
                        .getLayoutParams();
                int leftMargin = layoutParams.leftMargin;
                int topMargin = layoutParams.topMargin;
                int currentWidth = layoutParams.width;
                int currentHeight = layoutParams.height;
                if (hasChanged) {
                    cellLeft = (int) (leftMargin * ratio);
                    cellTop = (int) (topMargin * ratio);
                    cellHeight = (int) (currentHeight * ratio);
                    cellWidth = (int) (currentWidth * ratio);
                }
                CollageCellLayout cell = new CollageCellLayout(this, null);
                FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                cellParams.leftMargin = cellLeft;
                cellParams.topMargin = cellTop;
                cell.setLayoutParams(cellParams);
                GridCollageImageView imageView = (GridCollageImageView) inflater.inflate(R.layout.grid_collage_image_layout,
                        cell, false);
                views[i] = imageView;
                views[i].setFlipFlag(gridImageViews[i].getFlipFlag());
                // The render view is measured and laid out by hand inside the scaled padding; this
                // tree is never attached to a window.
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int) (cellWidth - (padding[0] << 1) * ratio),
                        (int) (cellHeight - (padding[0] << 1) * ratio));
                imageView.setLayoutParams(imageParams);
                imageView.measure(View.MeasureSpec.makeMeasureSpec(imageParams.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(imageParams.height, View.MeasureSpec.EXACTLY));
                imageView.layout((int) (padding[0] * ratio), (int) (padding[0] * ratio), (int) (padding[0] * ratio) + imageParams.width,
                        (int) (padding[0] * ratio) + imageParams.height);
                imageView.setTag(Integer.valueOf(1));
                imageView.reload(true);
                imageView.setCornerRadius(Math.round(cornerRadiusPx * ratio));
                String[] paths = imagePaths;
                if (paths == null) {
                    return null;
                }
                TaggedBitmapDrawable oldDrawable = null;
                String path = paths[i];
                if (path != null && path.length() > 0) {
                    if (gridImageViews[i] != null) {
                        oldDrawable = gridImageViews[i].getDrawable();
                    }
                    // The picture is decoded again at output cell size and mirrored when the
                    // on-screen view is flipped, rather than copied from the smaller screen
                    // bitmap.
                    Bitmap bitmap = ImageUtils.loadBitmap(this, path, cellWidth, cellHeight);
                    if (gridImageViews[i] != null && gridImageViews[i].getFlipFlag() && bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1.0F, 1.0F);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    imageView.setBitmapWithDrawable(bitmap, oldDrawable, false);
                    TaggedBitmapDrawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        drawable.setTag(path);
                    }
                }
                cell.addView(imageView);
                // Padding and mask scale are multiplied by ratio. resetScale is false because the
                // zoom state is copied from the screen view after layout.
                layoutImageView(i, (int) (padding[0] * ratio), imageView, cellWidth, cellHeight, layoutInfo.getPath(), scale * ratio,
                        false, layoutInfo.leftEdge, layoutInfo.rightEdge, layoutInfo.topEdge, layoutInfo.bottomEdge);
                cell.bindImageView();
                // Id i lets applyFilterTo find the image path.
                imageView.setId(i);
                block.addView(cell);
            }
        }
        if (track) {
            EventTracker.logEvent(this, "background", StringUtils.newBuilder("").append(this.backgroundIndex).toString());
        }
        int bgIndex = this.backgroundIndex;
        // Tile backgrounds are scaled by ratio so the pattern keeps its on-screen density. Indexes
        // 0 and 1 become plain colours.
        if (bgIndex >= 2 && bgIndex <= 38) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), STYLE_BACKGROUND_DRAWABLES[this.backgroundIndex - 2]);
            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(ratio * bitmap.getWidth()),
                        Math.round(ratio * bitmap.getHeight()), false);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), scaled);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                block.setBackground(drawable);
            }
        } else if (this.backgroundIndex <= 1) {
            block.setBackgroundColor(colors[this.backgroundIndex]);
        }
        highlightRatioButton();
        // Text, sticker and free-style photo items are recreated at output scale and stacked on
        // the frame above the block. Free-style photos are matched to textViews by id, and each
        // item's layers follow it.
        ArrayList<CollageItem> items = getItems();
        if (items != null && !items.isEmpty()) {
            DecorateItemView itemView = null;
            for (int i = 0; i < items.size(); i++) {
                CollageItem item = items.get(i);
                if (item != null) {
                    itemView = null;
                    if (item.getType() == DecorateItemView.TYPE_TEXT) {
                        if (track) {
                            EventTracker.logEvent(this, "font", item.getTypefaceName());
                        }
                        itemView = createItemView(item, ratio);
                    } else if (item.getType() == DecorateItemView.TYPE_IMAGE) {
                        try {
                            if (track) {
                                EventTracker.logEvent(this, "sticker", item.getStickerName());
                            }
                            itemView = createScaledStickerItem(item, ratio);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (item.getType() == DecorateItemView.TYPE_BORDER) {
                        for (int j = 0; j < length; j++) {
                            try {
                                if (textViews[j].getId() == item.getId()) {
                                    itemView = createImageItem(item, ratio, textViews[j].getImageView(), true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (itemView != null)
                        frame.addView(itemView);
                    CollageItem[] children = item.getLayers();
                    if (children != null) {
                        for (int j = 0; j < children.length; j++) {
                            frame.addView(createItemView(children[j], ratio));
                        }
                    }
                }
            }
        }
        // Unspecified measure specs let the root take the frame's fixed size before layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // After layout, each render view copies the screen view's saved state. When tracking is
        // on, a chosen filter is first applied to the render view.
        if (templateId % 100 != 0) {
            for (int i = 0; i < length; i++) {
                if (gridImageViews == null) {
                    return null;
                }
                if (gridImageViews[i] != null) {
                    Bundle bundle = new Bundle();
                    gridImageViews[i].saveState(bundle, i);
                    if (track) {
                        int filterInd = gridImageViews[i].getFilterIndex();
                        if (filterInd != 0) {
                            if (track) {
                                EventTracker.logEvent(this, "whichfilter", "" + filterInd);
                            }
                            applyFilterTo(views[i], filterInd);
                        }
                    }
                    views[i].restoreStateFull(bundle, i, true, false);
                }
            }
        }
        // The tree is drawn once into an ARGB_8888 bitmap and the canvas released. The tree is
        // then emptied and the render views' bitmaps recycled, leaving only the returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            canvas.setBitmap(null);
        }
        root.removeAllViews();
        frame.removeAllViews();
        block.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageUtils.recycleImageViewBitmap(views[i]);
        }
        return bitmap;
    }

    public AnimatorSet createShrinkAnimation(View view, View target, float distance) {
        // Moves view up by distance while shrinking target to 60% around a pivot on its top edge
        // at 85% of the display width, over one second. The caller starts the returned set.
        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationY", 0.0F, -distance);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.6F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.6F);
        target.setPivotX(getWindowManager().getDefaultDisplay().getWidth() * 0.85F);
        target.setPivotY(0.0F);
        AnimatorSet set = new AnimatorSet();
        set.play(translate).with(scaleX).with(scaleY);
        set.setDuration(1000L);
        return set;
    }

    public PointF getSidePoint(int side, GridCollageImageView imageView) {
        // Returns the midpoint of one side of the image's cell in the cell container's
        // coordinates: 0 is left, 1 top, 2 right, 3 bottom, and any other value gives (0, 0). A
        // cell at (100, 50) sized 200 x 100 gives (300, 100) for side 2.
        final CollageCellLayout father = (CollageCellLayout) imageView.getParent();
        PointF point = new PointF();
        if (side == 0) {
            float contactPointX = father.getLeft();
            float contactPointY = father.getTop() +
                    father.getHeight() / 2.0f;
            point.set(contactPointX, contactPointY);
            return point;
        }
        if (side == 1) {
            float contactPointX = father.getLeft() + father
                    .getWidth() / 2.0f;
            float contactPointY = father.getTop();
            point.set(contactPointX, contactPointY);
            return point;
        }
        if (side == 2) {
            float contactPointX = father.getLeft() + father
                    .getWidth();
            float contactPointY = father.getTop() +
                    father.getHeight() / 2.0f;
            point.set(contactPointX, contactPointY);
            return point;
        }
        if (side == 3) {
            float contactPointX = father.getLeft() + father
                    .getWidth() / 2.0f;
            float contactPointY = father.getTop() +
                    father.getHeight();
            point.set(contactPointX, contactPointY);
            return point;
        }
        point.set(0, 0);
        return point;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Restores a saved collage from shared preferences, each key suffixed with the re-edit id,
        // so id 3 reads "grid3" and paths from "returnid3_0" onward. Missing values give 0 or a
        // null path. The image count comes from MaxLimit, and the template id is count times 100
        // plus the template index plus 1.
        int reeditId = intent.getIntExtra("REEDIT", 0);
        SharedPreferences prefs = getSharedPreferences("SHARE_PREF", 0);
        ratioType = prefs.getInt("pc_ratio_type" + reeditId, 0);
        setBackgroundIndex(prefs.getInt("pc_color_id" + reeditId, 0));
        cornerValue = prefs.getInt("corner" + reeditId, 0);
        gridSize = prefs.getInt("grid" + reeditId, 0);
        setSelectedIndex(prefs.getInt("TEMPLATE_INDEX" + reeditId, 0));
        imagePaths = new String[prefs.getInt("MaxLimit" + reeditId, 0)];
        int templateIndex = getTemplateIndex() + 1;
        templateId = imagePaths.length * 100 + templateIndex;
        for (int i = 0; i < imagePaths.length; ++i) {
            imagePaths[i] = prefs.getString("returnid" + reeditId + "_" + i, null);
        }
    }

    public void savePrefs(StateWriter outState) {
        // Writes the same keys as onSaveInstanceState, plus an activity marker of 0.
        outState.putInt("pc_tem_id", templateId);
        outState.putInt("pc_ratio_type", ratioType);
        outState.putInt("pc_color_id", getBackgroundIndex());
        outState.putInt("corner", cornerValue);
        outState.putInt("grid", gridSize);
        outState.putBoolean("pc_corner_visible", fourthToolButton.isSelected());
        outState.putInt("prev_container_width", prevContainerWidth);
        outState.putInt("prev_container_height", prevContainerHeight);
        outState.put("PREV_ORDERLIST_KEY", orderList);
        outState.put("image_layout", savedPositions, 0);
        outState.putInt("activity", 0);
    }

    @Override
    public boolean dispatchArcMenuTouchView(MotionEvent event, ArcMenu menu, View view) {
        // Any touched grid view becomes the selection, even when the touch misses it. The menu
        // opens only for touches inside the view and shows the view's lock state; the return value
        // says whether the menu opened.
        if (view instanceof GridCollageImageView) {
            GridCollageImageView imageView = (GridCollageImageView) view;
            selectedImageView = imageView;
            if (imageView.isTouchInside(event)) {
                menu.setLockItemSelected(lockTagSelected = imageView.getLockTag());
                showArcMenu(event, menu);
                return menu.isOpen();
            }
        }
        return false;
    }

    @Override
    public void showArcMenu(MotionEvent event, ArcMenu menu) {
        // Shows the menu at the raw touch point, passing 0 and the screen size minus the arc
        // layout's size as the limits on each axis.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        touchPoint.set((int) rawX, (int) rawY);
        int[] location = new int[2];
        gridContainer.getLocationOnScreen(location);
        new DisplayMetrics();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int containerTop = location[1];
        event.getRawY();
        menu.showAt(rawX, rawY, 0.0F, metrics.widthPixels - menu.getArcLayout().getWidth(), 0.0F,
                metrics.heightPixels - menu.getArcLayout().getHeight());
    }

    private float borderFraction(int size) {
        // Maps the slider range to a fraction, so 100 gives 0.05 of the container on each side.
        return size / 2000.0f;
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public int getLayoutId() {
        return R.layout.grid_collage_activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    /**
     * Builds one picture's cell or free-style item. The constructor manages the shared loading
     * dialog, onPreExecute inflates the image view, and doInBackground builds and fills the cell
     * or item. onPostExecute records completion, and the task that completes last attaches
     * everything and finishes the layout.
     */
    public class GridImageTask extends AsyncTask<Void, Void, Void> {
        public GridCollageImageView view;
        public int cornerRadius = 0;
        public String path;
        public boolean isLast;
        public int index;
        /**
         * Drawable from the previous load, offered for reuse. item is the previous free-style
         * item, used to copy placement when pendingRefresh is set.
         */
        public TaggedBitmapDrawable drawable;
        public DecorateItemView item;

        public GridImageTask(String path, int index, int cornerRadius,
                             TaggedBitmapDrawable drawable, DecorateItemView item, boolean isLast) {
            this.path = path;
            this.isLast = isLast;
            this.index = index;
            this.cornerRadius = cornerRadius;
            this.drawable = drawable;
            this.item = item;
            // Only the first task touches the dialog. A dialog still showing from an earlier load
            // is dismissed, which shows the tips once while isLocked is set. A fresh dialog
            // is then shown. This runs on the thread that builds the tasks.
            if (index == 0) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    if (isLocked) {
                        showTips();
                        isLocked = false;
                    }
                }
                if (progressDialog == null) {
                    progressDialog = createLoadingDialog(GridCollageActivity.this);
                }
                progressDialog.show();
            }
        }

        // Free-style canvas size fitted to the main container for the current ratio.
        private int[] computeSize() {
            View mainWrap = findViewById(R.id.grid_collage_main_container);
            // A 1104 x 1404 container leaves 1080 x 1380. For ratio 1, 1080 * 0.75 = 810 fits
            // within 1380, so the canvas is 1080 x 810. Ratios 0, 5, 6 and any others take the
            // square of the smaller side.
            int maxWidth = mainWrap.getWidth() - 12 * 2;
            int maxHeight = mainWrap.getHeight() - 12 * 2;
            switch (getRatioType(GridCollageActivity.this)) {
                case 1: {
                    int fitted = Math.round(maxWidth * 0.75f);
                    if (fitted > maxHeight) {
                        maxWidth = Math.round(maxHeight * 1.333333F);
                    } else {
                        maxHeight = fitted;
                    }
                    break;
                }
                case 2: {
                    int fitted = Math.round(maxHeight * 0.75f);
                    if (fitted > maxWidth) {
                        maxHeight = Math.round(maxWidth * 1.333333F);
                    } else {
                        maxWidth = fitted;
                    }
                    break;
                }
                case 3: {
                    int fitted = Math.round(maxWidth * 0.5625f);
                    if (fitted <= maxHeight) {
                        maxHeight = fitted;
                    } else {
                        maxWidth = Math.round(maxHeight * 1.777778F);
                    }
                    break;
                }
                case 4: {
                    int fitted = Math.round(maxHeight * 0.5625f);
                    if (fitted > maxWidth) {
                        maxHeight = Math.round(maxWidth * 1.777778F);
                    } else {
                        maxWidth = fitted;
                    }
                    break;
                }
                default:
                    maxWidth = Math.min(maxWidth, maxHeight);
                    maxHeight = maxWidth;
                    break;
            }
            return new int[]{maxWidth, maxHeight};
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The view is inflated without a parent; doInBackground later adds it to a new cell.
            view = (GridCollageImageView) getInflater(GridCollageActivity.this).inflate(R.layout.grid_collage_image_layout, null);
        }

        @Override
        public Void doInBackground(Void... params) {
            // A task cancelled before it starts builds nothing and leaves its view slot empty.
            if (isCancelled()) {
                return null;
            }
            String imgPath = path;
            if (templateId % 100 != 0) {
                final LayoutRectInfo layoutRectInfo = (LayoutRectInfo) getLayoutRects(GridCollageActivity.this).get(index);
                // Params 2 to 5 flag the cell's left, top, right and bottom edges. A flag of 55
                // marks an edge that gets a side rect for mapping.
                final float leftFlag = layoutRectInfo.getParams()[2];
                final float topFlag = layoutRectInfo.getParams()[3];
                final float rightFlag = layoutRectInfo.getParams()[4];
                final float bottomFlag = layoutRectInfo.getParams()[5];
                View mainWrap = findViewById(R.id.grid_collage_main_container);
                int[] paddingContainer = new int[1];
                float scale = computeScaleFor(GridCollageActivity.this, mainWrap.getWidth(), mainWrap.getHeight(), paddingContainer);
                Math.floor(layoutRectInfo.getParams()[6] * scale);
                Math.floor(layoutRectInfo.getParams()[7] * scale);
                Math.ceil(layoutRectInfo.getParams()[8] * scale);
                Math.ceil(layoutRectInfo.getParams()[9] * scale);
                int px0 = (int) Math.floor(layoutRectInfo.getParams()[6] * scale);
                int py0 = (int) Math.floor(layoutRectInfo.getParams()[7] * scale);
                int px1 = (int) Math.ceil(layoutRectInfo.getParams()[8] * scale);
                int py1 = (int) Math.ceil(layoutRectInfo.getParams()[9] * scale);
                // When dragged positions are saved and a bundle is being restored, the stored
                // margins and size replace the template ones.
                if (!getSavedPositions(GridCollageActivity.this).isEmpty()
                        && pendingBundle != null) {
                    px0 = (Integer) getSavedPositions(GridCollageActivity.this).get(index * 4 + 0);
                    py0 = (Integer) getSavedPositions(GridCollageActivity.this).get(index * 4 + 1);
                    px1 = (Integer) getSavedPositions(GridCollageActivity.this).get(index * 4 + 2);
                    py1 = (Integer) getSavedPositions(GridCollageActivity.this).get(index * 4 + 3);
                }

                imageWidths[index] = px1;
                imageHeights[index] = py1;
                // The shared blockContainer field is replaced by this task's new cell and read
                // back for the rest of the run.
                setBlockContainer(GridCollageActivity.this, new CollageCellLayout(GridCollageActivity.this, null));
                FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(px1, py1);
                cellParams.leftMargin = px0;
                cellParams.topMargin = py0;
                getBlockContainer(GridCollageActivity.this).setLayoutParams(cellParams);
                if (layoutRectInfo.getPath() == null) {
                    setNeedRelayout(GridCollageActivity.this, true);
                }
                // Each flagged side gets an 8 px strip centred on that edge. A cell at (100, 0)
                // sized 300 x 400 gets the left strip (96, 0, 104, 400).
                if (leftFlag == 55.0f) {
                    RectF leftRect = new RectF(px0 - 4, py0, px0 + 4, py0 + py1);
                    getBlockContainer(GridCollageActivity.this).setLeftRect(leftRect);
                }
                if (topFlag == 55.0f) {
                    RectF topRect = new RectF(px0, py0 - 4, px0 + px1, py0 + 4);
                    getBlockContainer(GridCollageActivity.this).setTopRect(topRect);
                }
                if (rightFlag == 55.0f) {
                    RectF rightRect = new RectF(px0 + px1 - 4, py0, px0 + px1 + 4, py0 + py1);
                    getBlockContainer(GridCollageActivity.this).setRightRect(rightRect);
                }
                if (bottomFlag == 55.0f) {
                    RectF bottomRect = new RectF(px0, py0 + py1 - 4, px0 + px1, py0 + py1 + 4);
                    getBlockContainer(GridCollageActivity.this).setBottomRect(bottomRect);
                }
                // The image view fits inside the cell minus the container padding on both sides.
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(px1 - (paddingContainer[0] << 1),
                        py1 - (paddingContainer[0] << 1));
                view.setLayoutParams(imageParams);
                view.getWidth();
                view.getHeight();
                view.setVisibility(View.VISIBLE);
                view.setTag(Integer.valueOf(1));
                view.reload(true);
                view.setCornerRadius(cornerRadius);
                if (layoutRectInfo.isFlipped()) {
                    view.setFlipFlag(true);
                } else {
                    view.setFlipFlag(false);
                }
                Bitmap bitmap;
                // ImageUtils.needsReload decides whether the handed-over drawable can serve at
                // this cell size. Otherwise the picture is decoded and mirrored when flipped, and
                // the old drawable is recycled after the view has the new bitmap.
                if (ImageUtils.needsReload(GridCollageActivity.this, drawable, imgPath, px1, py1)) {
                    bitmap = ImageUtils.loadBitmap(GridCollageActivity.this, imgPath, px1, py1);
                    if (view != null && view.getFlipFlag()) {
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1.0f, 1.0f);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, false);
                    }
                    view.setBitmapWithDrawable(bitmap, drawable, false);
                    // Views loaded during a restore with dirty state are marked as restoring.
                    if (inProgress && dirty) {
                        view.setRestoring(true);
                    } else {
                        view.setRestoring(false);
                    }

                    if (drawable != null) {
                        drawable.recycleBitmaps();
                    }
                } else {
                    Bitmap current = drawable.getBitmap();
                    view.setBitmapInternal(current, drawable, true, inProgress && dirty);
                    bitmap = null;
                }
                TaggedBitmapDrawable loaded = view.getDrawable();
                if (loaded != null) {
                    loaded.setTag(imgPath);
                }
                // Saved state from pendingBundle is applied unless both isDraft and inProgress are
                // set. After restoreState, the decoded bitmap is set again, mirrored if the
                // restored flag asks for it, and the previous drawable is recycled.
                if (!isDraft || !inProgress) {
                    Bundle bundle = pendingBundle;
                    if (bundle != null) {
                        view.restoreState(bundle, index);
                        if (view.getFlipFlag()) {
                            Matrix matrix = new Matrix();
                            matrix.preScale(-1.0f, 1.0f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, false);
                        }
                        TaggedBitmapDrawable previous = view.getDrawable();
                        view.setImageBitmap(bitmap);
                        if (previous != null) {
                            previous.recycleBitmaps();
                        }
                        view.setRestoring(false);
                    }
                }
                // The view goes into its slot and the cell before layoutImageView runs, because
                // layoutImageView reads the view's parent. Its id becomes the index for later
                // lookups.
                gridImageViews[index] = view;
                getBlockContainer(GridCollageActivity.this).addView(view);
                layoutImageViewOf(GridCollageActivity.this, index, paddingContainer[0], view, px1,
                        py1, layoutRectInfo.getPath(), scale, false, layoutRectInfo.leftEdge, layoutRectInfo.rightEdge,
                        layoutRectInfo.topEdge, layoutRectInfo.bottomEdge);
                getBlockContainer(GridCollageActivity.this).bindImageView();
                view.setId(index);
            } else {
                // Free-style branch: the item is sized against the canvas from computeSize, and
                // its CollageItem is found by index.
                int[] size = computeSize();
                int width = size[0];
                int height = size[1];
                ArrayList<CollageItem> items = getItems();
                CollageItem collageItem = items.get(findItemIndex(items, index));
                DecorateItemView sticker;
                DecorateImageView decorateImageView;
                if (pendingBundle == null) {
                    int decodeWidth;
                    int offsetY;
                    int degree;
                    int centerY;
                    int offsetX;
                    int centerX;
                    int decodeHeight;
                    int tag;
                    // New placement with no previous item: the picture decodes at half the canvas,
                    // and the offset, rotation and centre are drawn at random. For a 1080 x 810
                    // canvas, the decode size is 540 x 405 and the offsets are at least 270 and
                    // 202.
                    if (!isPendingRefresh(GridCollageActivity.this)) {
                        decodeWidth = width / 2;
                        decodeHeight = height / 2;
                        offsetX = (int) (Math.random() * 10001.0) % decodeWidth;
                        int randomY = (int) (Math.random() * 10001.0) % decodeHeight;
                        int quarterWidth = width / 4;
                        int minX = (int) Math.ceil(quarterWidth);
                        int quarterHeight = height / 4;
                        offsetY = (int) Math.ceil(quarterHeight);
                        if (offsetX < minX) {
                            offsetX = minX;
                        }
                        if (randomY >= offsetY) {
                            offsetY = randomY;
                        }
                        // A random value from 0 to 34 becomes the rotation: an even value tilts
                        // backwards as 360 minus the value, an odd one forwards. So 10 gives 350
                        // and 7 gives 7.
                        int randomDegree = (int) (Math.random() * 1000.0 % 35.0);
                        degree = randomDegree % 2 == 0 ? 360 - randomDegree : randomDegree;
                        centerX = (int) (Math.random() * 1E06) % width;
                        int randomCenterY = (int) (Math.random() * 1E06) % height;
                        // Centre x moves an eighth of the width inwards when it falls below an
                        // eighth or beyond three quarters of the width. Centre y depends on the
                        // index: odd indexes sit at three quarters of the height, multiples of 4
                        // above 0 at half, and other even indexes at a quarter.
                        int t = quarterWidth / 2;
                        if (centerX < t) {
                            centerX += t;
                        } else if (centerX > quarterWidth * 3) {
                            centerX -= t;
                        }
                        if (index % 2 == 0) {
                            if (index % 4 == 0 && index != 0) {
                                centerY = decodeHeight;
                            } else {
                                centerY = quarterHeight + 0;
                            }
                        } else if (index % 2 == 1) {
                            centerY = height - quarterHeight;
                        } else {
                            centerY = randomCenterY;
                        }
                        tag = -1;
                    } else {
                        // With pendingRefresh set, the previous item's id and rotation are kept,
                        // and the decode size follows the handed-over bitmap. It falls back to
                        // half the canvas when the bitmap and the item differ in orientation.
                        if (item != null && item.getImageView() != null) {
                            item.getX();
                            item.getY();
                            if (drawable != null && drawable.getBitmap() != null) {
                                decodeWidth = drawable.getBitmap().getWidth();
                                decodeHeight = drawable.getBitmap().getHeight();
                            } else {
                                decodeWidth = 0;
                                decodeHeight = 0;
                            }
                            int bitmapOrientation = decodeWidth > decodeHeight ? 1 : decodeWidth < decodeHeight ? 2 : 0;
                            if (item != null && bitmapOrientation != (item.getWidth() > item.getHeight() ? 1
                                    : item.getWidth() < item.getHeight() ? 2 : 0)) {
                                decodeWidth = width / 2;
                                decodeHeight = height / 2;
                            }
                            degree = (int) item.getRotation();
                            tag = item.getId();
                        } else {
                            decodeWidth = 0;
                            decodeHeight = 0;
                            degree = 0;
                            tag = -1;
                        }
                        centerX = 0;
                        centerY = 0;
                        offsetX = 0;
                        offsetY = 0;
                    }
                    imageWidths[index] = 0;
                    imageHeights[index] = 0;
                    // A new border-type item. It takes a fresh id from idCounter unless an old id
                    // was kept.
                    sticker = new DecorateItemView(GridCollageActivity.this, DecorateItemView.TYPE_BORDER, true,
                            true, false);
                    sticker.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                    if (tag != -1) {
                        sticker.setId(tag);
                    } else {
                        sticker.setId(idCounter.getAndIncrement());
                    }
                    decorateImageView = sticker.getImageView();
                    final LayoutRectInfo layoutRectInfo = (LayoutRectInfo) getLayoutRects(GridCollageActivity.this).get(index);
                    if (layoutRectInfo != null && layoutRectInfo.isFlipped()) {
                        decorateImageView.setFlipFlag(true);
                    }

                    // As in grid mode, the picture decodes only when the handed-over drawable will
                    // not do, and the item's size follows the bitmap.
                    if (ImageUtils.needsReload(GridCollageActivity.this, drawable, imgPath, decodeWidth, decodeHeight)) {
                        Bitmap bitmap;
                        if (decorateImageView != null) {
                            bitmap = ImageUtils.loadBitmap(GridCollageActivity.this, imgPath, decodeWidth, decodeHeight);
                            if (decorateImageView.getFlipFlag()) {
                                Matrix matrix = new Matrix();
                                matrix.preScale(-1.0f, 1.0f);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                        bitmap.getHeight(), matrix, false);
                            }

                            decorateImageView.setSticker(bitmap, drawable, false);
                            if (drawable != null) {
                                drawable.recycleBitmaps();
                            }
                        } else {
                            bitmap = null;
                        }

                        if (bitmap != null) {
                            imageWidths[index] = bitmap.getWidth();
                            imageHeights[index] = bitmap.getHeight();
                        }
                    } else {
                        decorateImageView.applySticker(drawable.getBitmap(), drawable, true);

                        if (drawable != null && drawable.getBitmap() != null) {
                            imageWidths[index] = drawable.getBitmap().getWidth();
                            imageHeights[index] = drawable.getBitmap().getHeight();
                        }
                    }

                    sticker.setLayoutParams(new FrameLayout.LayoutParams(imageWidths[index], imageHeights[index]));
                    TaggedBitmapDrawable loaded = (TaggedBitmapDrawable) decorateImageView.getDrawable();
                    if (loaded != null) {
                        loaded.setTag(imgPath);
                    }
                    decorateImageView.setImagePath(imgPath);

                    // For random placement, the item moves so the chosen centre becomes its
                    // centre, with offsets clamped at 0, and is scaled to the larger
                    // offset-to-size ratio, at least 0.25. A centre of (600, 200) with a 540 x 405
                    // bitmap gives offsets 330 and 0 and a scale of 0.611.
                    if (!isPendingRefresh(GridCollageActivity.this)) {
                        if (loaded != null && loaded.getBitmap() != null && loaded.getBitmap().getHeight() != 0 && loaded.getBitmap().getWidth() != 0) {
                            offsetX = centerX - loaded.getBitmap().getWidth() / 2;
                            if (offsetX < 0) {
                                offsetX = 0;
                            }
                            offsetY = centerY - loaded.getBitmap().getHeight() / 2;
                            if (offsetY < 0) {
                                offsetY = 0;
                            }
                            float stickerScale = Math.max((float) offsetX / loaded.getBitmap().getWidth(),
                                    (float) offsetY / loaded.getBitmap().getHeight());
                            if (stickerScale < 0.25) {
                                stickerScale = 0.25f;
                            }
                            sticker.setScaleX(stickerScale);
                            sticker.setScaleY(stickerScale);
                        }
                        float translationX = offsetX;
                        sticker.setTranslationX(translationX);
                        float translationY = offsetY;
                        sticker.setTranslationY(translationY);
                        // Translation is also stored as a fraction of the canvas, so a reload at
                        // another size puts the item in the same place.
                        decorateImageView.setFreeRatioX(translationX / width);
                        decorateImageView.setFreeRatioY(translationY / height);
                    } else {
                        if (item != null && item.getImageView() != null) {
                            sticker.setScaleX(item.getScaleX());
                            sticker.setScaleY(item.getScaleY());
                            sticker.setTranslationX(item.getImageView().getFreeRatioX() * width);
                            sticker.setTranslationY(item.getImageView().getFreeRatioY() * height);
                            decorateImageView.setFreeRatioX(item.getImageView().getFreeRatioX());
                            decorateImageView.setFreeRatioY(item.getImageView().getFreeRatioY());
                        }

                    }
                    sticker.setRotation(degree);

                    // Only items with a real size get fit-to-bounds scaling and 5 px padding.
                    if (imageWidths[index] != 0 && imageHeights[index] != 0) {
                        decorateImageView.setAdjustViewBounds(true);
                        decorateImageView.setPadding(5, 5, 5, 5);
                        decorateImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    RelativeLayout relativeLayout = sticker.getBackgroundView();
                    if (relativeLayout != null) {
                        relativeLayout.setBackgroundResource(R.drawable.photo_collage_grid_frame_defaultbg);
                    }
                    sticker.setType(DecorateItemView.TYPE_BORDER);

                } else {
                    // Restoring from a bundle rebuilds the item from its CollageItem at scale 1
                    // and copies its placement, scale and rotation.
                    imageWidths[index] = collageItem.getWidth();
                    imageHeights[index] = collageItem.getHeight();
                    try {
                        sticker = createImageItem(collageItem, 1.0F, null, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sticker = null;
                    }

                    if (sticker != null && sticker.getImageView() != null) {
                        decorateImageView = sticker.getImageView();
                        sticker.setTranslationX(collageItem.getFreeRatioX() * width);
                        sticker.setTranslationY(collageItem.getFreeRatioY() * height);
                        sticker.setScaleX(collageItem.getScaleX());
                        sticker.setScaleY(collageItem.getScaleY());
                        decorateImageView.setFreeRatioX(collageItem.getFreeRatioX());
                        decorateImageView.setFreeRatioY(collageItem.getFreeRatioY());
                        sticker.setRotation(collageItem.getRotation());
                    } else {
                        decorateImageView = null;
                    }

                }

                if (decorateImageView != null) {
                    decorateImageView.setLayoutWidth(width);
                    decorateImageView.setLayoutHeight(height);
                    decorateImageView.setVisibility(View.VISIBLE);
                    decorateImageView.setTag(Integer.valueOf(1));
                }
                // A blank item fills the slot when creation failed, so later loops find no null
                // here.
                DecorateItemView result = sticker == null
                        ? new DecorateItemView(GridCollageActivity.this, DecorateItemView.TYPE_BORDER, true, true, false) : sticker;
                textViews[index] = result;
            }
            return null;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            incrementLoadedCount(GridCollageActivity.this);
            // Touch listeners attach only while the border is zero, and the long-click listener
            // also needs more than one cell.
            if (getBorderWidth(GridCollageActivity.this) == 0) {
                if (templateId % 100 != 0) {
                    if (gridImageViews != null && gridImageViews.length > index
                            && gridImageViews[index] != null && gridImageViews.length > 1) {
                        gridImageViews[index].setOnLongClickListener(getLongClickListener(GridCollageActivity.this));
                    }
                    if (gridImageViews != null && gridImageViews.length > index
                            && gridImageViews[index] != null) {
                        gridImageViews[index].setOnTouchListener(getTouchListener(GridCollageActivity.this));
                    }
                } else {
                    textViews[index].setListener(GridCollageActivity.this);
                    textViews[index].setSelected(false);
                }
            }
            getContentLayout().setBackgroundColor(getResources().getColor
                    (R.color.edit_page_background));
            // firstFinished: no other task had finished yet; allFinished: every task is done.
            boolean firstFinished;
            boolean allFinished;
            if (getImageTasks().length > 1) {
                firstFinished = true;
                for (int i = 0; i < getImageTasks().length; ++i) {
                    if (getImageTasks()[i] == null) {
                        firstFinished = false;
                        break;
                    }
                }
                // Clearing the slot marks this task done. onDestroy, releaseViews and
                // isCollageMode all skip null slots.
                getImageTasks()[index] = null;
                // If this task was not first, other tasks finished before it. allFinished then
                // requires every slot to be empty after this task clears its own.
                allFinished = !firstFinished;
                if (allFinished) {
                    for (int i = 0; i < getImageTasks().length; ++i) {
                        if (getImageTasks()[i] != null) {
                            allFinished = false;
                            break;
                        }
                    }
                }
            } else {
                getImageTasks()[index] = null;
                firstFinished = true;
                allFinished = true;
            }
            FrameLayout contentLayout = getPreviewLayout();
            if (firstFinished) {
                // The first completion clears the old cells from the preview.
                contentLayout.removeAllViews();
            }
            if (allFinished) {
                View mainWrap = findViewById(R.id.grid_collage_main_container);
                int[] paddingContainer = new int[1];
                float scale = computeScaleFor(GridCollageActivity.this, mainWrap.getWidth(),
                        mainWrap.getHeight(), paddingContainer);
                // In grid mode, the preview takes the container size at the current scale plus
                // padding on both sides, and every cell is added in index order. For example, 975
                // units at scale 1.1 plus 6 px on each side gives 1084 px.
                if (templateId % 100 != 0) {
                    contentLayout.setPadding(paddingContainer[0], paddingContainer[0],
                            paddingContainer[0], paddingContainer[0]);
                    float[] params = ((LayoutRectInfo) getLayoutRects(GridCollageActivity.this).get(0)).getParams();
                    int width = (int) (params[0] * scale) + (paddingContainer[0] << 1);
                    int height = (int) (scale * params[1]) + (paddingContainer[0] << 1);
                    contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    for (int i = 0; i < gridImageViews.length; ++i) {
                        contentLayout.addView((View) gridImageViews[i].getParent());
                    }
                    ViewGroup.LayoutParams layoutParams = getContentLayout().getLayoutParams();
                    layoutParams.width = -2;
                    layoutParams.height = -2;
                    if (getLoadedCount(GridCollageActivity.this) == gridImageViews.length) {
                        setPendingRefresh(GridCollageActivity.this, false);
                    }
                } else {
                    // In free-style mode, both layouts take the canvas size. Items with a real
                    // size are added once each and synced to the CollageItem list.
                    int[] size = computeSize();
                    int width = size[0];
                    int height = size[1];
                    ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    layoutParams = getContentLayout().getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    ArrayList<CollageItem> items = getItems();
                    for (int i = 0; i < textViews.length; ++i) {
                        if (imageWidths[i] != 0 && imageHeights[i] != 0
                                && getCollageLayout().indexOfChild(textViews[i]) == -1) {
                            getCollageLayout().addView(textViews[i]);
                            if (items != null) {
                                CollageElementUtil.createOrUpdateImageElement(textViews[i],
                                        items, indexOfItemById(textViews[i].getId()));
                            }
                        }
                    }

                    if (!isPendingRefresh(GridCollageActivity.this)
                            && pendingBundle == null) {
                        sortItemsByType(items);
                    }
                    if (getLoadedCount(GridCollageActivity.this) == gridImageViews.length) {
                        setPendingRefresh(GridCollageActivity.this, true);
                    }
                }

                setAlphaState(0);
                if (isNeedRelayout(GridCollageActivity.this)) {
                    buildMappingRectsFor(GridCollageActivity.this);
                }
                // The seek bars are set from code, which applySeekValue ignores, so the values are
                // then applied explicitly.
                if (templateId % 100 != 0) {
                    seekBar.setProgress(getGridSize(GridCollageActivity.this));
                    secondAlphaSeekBar.setProgress(getCornerValue(GridCollageActivity.this));
                    applySeekValueFor(GridCollageActivity.this, seekBar, getGridSize(GridCollageActivity.this));
                    applySeekValueFor(GridCollageActivity.this, secondAlphaSeekBar, getCornerValue(GridCollageActivity.this));
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    if (isLocked) {
                        showTips();
                        isLocked = false;
                    }
                }
                // Message 1 goes to the activity's handler once per completed load.
                handler.sendEmptyMessage(1);

                // Uses the same background mapping as setBackgroundIndex.
                if (getBackgroundIndex(GridCollageActivity.this) >= 2 && getBackgroundIndex(GridCollageActivity.this) <= 38) {
                    Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                            STYLE_BACKGROUND_DRAWABLES[getBackgroundIndex(GridCollageActivity.this) - 2]);
                    BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(),
                            backgroundBitmap);
                    backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    getPreviewLayout().setBackground(backgroundDrawable);
                } else if (getBackgroundIndex(GridCollageActivity.this) <= 1) {
                    getPreviewLayout().setBackgroundColor(colors[getBackgroundIndex(GridCollageActivity.this)]);
                } else if (getBackgroundIndex(GridCollageActivity.this) >= 39) {
                    getPreviewLayout().setBackgroundColor(colors[getBackgroundIndex(GridCollageActivity.this) - 37]);
                }

                // The restore bundle is dropped once used, unless a draft is still loading.
                if (!inProgress && pendingBundle != null) {
                    pendingBundle = null;
                }
                if (getMenuVisibility(GridCollageActivity.this) == View.VISIBLE && isNeedRelayout(GridCollageActivity.this)) {
                    addHandleButtons();
                    setDragging(GridCollageActivity.this, true);
                }
            }
            // While isAnimating is set, each view restores from preferences under the re-edit id.
            // The flag clears with the last task.
            if (isAnimating) {
                gridImageViews[index].restoreFromPrefs(getSharedPreferences("SHARE_PREF", 0),
                        getIntent().getIntExtra("REEDIT", 0), index);
                if (allFinished) {
                    isAnimating = false;
                }
            }
        }
    }

    // Drags a handle along its edge and resizes the cells linked to it.
    public class HandleOnTouchLister implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag runs DOWN, MOVE, UP. DOWN picks the mapping rect and its linked images, MOVE
            // resizes them by the finger's offset, and UP snaps the handle to the edge and records
            // every cell's geometry. Every branch returns false.
            final int action = event.getAction();
            PointF touchPos = new PointF(event.getRawX(), event.getRawY());
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    getPreviewLayout().getLocationOnScreen(containerOffset);
                    draggedRectId = ((HandleButton) v).getMappingRectId();
                    if (draggedRectId != -1) {
                        dragAxis = mappingRects.get(draggedRectId).getAxis();
                        linkedIndexes = mappingRects.get(draggedRectId).imageIds;
                        // The handle size depends on the side: sides 0 and 2 use the rotate size.
                        if (handleButtons.get(draggedRectId).getSide() == 0 ||
                                handleButtons.get(draggedRectId).getSide() == 2) {
                            handleWidthHalf = rotateButtonWidth;
                            handleHeightHalf = rotateButtonHeight;
                        } else {
                            handleWidthHalf = sideButtonWidth;
                            handleHeightHalf = sideButtonHeight;
                        }
                        for (int i = 0; i < linkedIndexes.size(); ++i) {
                            ViewGroup.LayoutParams params = gridImageViews[linkedIndexes.get(i).intValue()]
                                    .getLayoutParams();
                            int saveWidth = params.width;
                            int saveHeight = params.height;
                            gridImageViews[linkedIndexes.get(i).intValue()].setCurrentW(saveWidth);
                            gridImageViews[linkedIndexes.get(i).intValue()].setCurrentH(saveHeight);
                        }
                    }

                    lastTouchPoint.set(event.getRawX(), event.getRawY());

                    // Saved positions start empty on each drag and are refilled on UP.
                    savedPositions.clear();
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    // The handle snaps to the current midpoint of its rect's reference cell side,
                    // moving only along the drag axis.
                    CollageCellLayout ffatherR = (CollageCellLayout) gridImageViews[mappingRects.get
                            (draggedRectId).getImageIndex()].getParent();
                    float contactPointX = 0;
                    float contactPointY = 0;
                    int side = mappingRects.get(draggedRectId).getSide();
                    if (side == 0) {
                        contactPointX = ffatherR.getLeft();
                        contactPointY = ffatherR.getTop() +
                                ffatherR.getHeight() / 2.0f;
                    } else if (side == 1) {
                        contactPointX = ffatherR.getLeft() + ffatherR
                                .getWidth() / 2.0f;
                        contactPointY = ffatherR.getTop();
                    } else if (side == 2) {
                        contactPointX = ffatherR.getLeft() + ffatherR
                                .getWidth();
                        contactPointY = ffatherR.getTop() +
                                ffatherR.getHeight() / 2.0f;
                    } else if (side == 3) {
                        contactPointX = ffatherR.getLeft() + ffatherR
                                .getWidth() / 2.0f;
                        contactPointY = ffatherR.getTop() +
                                ffatherR.getHeight();
                    }
                    if (dragAxis == 0) {
                        v.setX(contactPointX - handleWidthHalf / 2.0f);
                    } else {
                        v.setY(contactPointY - handleHeightHalf / 2.0f);
                    }
                    handleButtons.get(draggedRectId).setCurrentCenter(contactPointX - handleWidthHalf / 2.0f,
                            contactPointY - handleHeightHalf / 2.0f);
                    v.invalidate();

                    // Four ints per cell in index order, matching the reads in GridImageTask.
                    for (int i = 0; i < imagePaths.length; ++i) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((CollageCellLayout) gridImageViews[i]
                                .getParent()).getLayoutParams();
                        int leftMargin = params.leftMargin;
                        int topMargin = params.topMargin;
                        int width = params.width;
                        int height = params.height;
                        savedPositions.add(Integer.valueOf(leftMargin));
                        savedPositions.add(Integer.valueOf(topMargin));
                        savedPositions.add(Integer.valueOf(width));
                        savedPositions.add(Integer.valueOf(height));
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    float offsetX = touchPos.x - lastTouchPoint.x;
                    float offsetY = touchPos.y - lastTouchPoint.y;
                    if (draggedRectId == -1) {
                        lastTouchPoint.set(touchPos.x, touchPos.y);
                        return false;
                    }
                    // Before resizing, the handle snaps to its cell's current edge and every other
                    // handle moves to its own cell's side midpoint, so all handles follow the last
                    // layout.
                    if (offsetX != 0 || offsetY != 0) {
                        CollageCellLayout fatherR = (CollageCellLayout) gridImageViews[mappingRects.get
                                (draggedRectId).getImageIndex()].getParent();
                        float contactPointX = 0;
                        float contactPointY = 0;
                        int side = mappingRects.get(draggedRectId).getSide();
                        if (side == 0) {
                            contactPointX = fatherR.getLeft();
                            contactPointY = fatherR.getTop() +
                                    fatherR.getHeight() / 2.0f;
                        } else if (side == 1) {
                            contactPointX = fatherR.getLeft() + fatherR
                                    .getWidth() / 2.0f;
                            contactPointY = fatherR.getTop();
                        } else if (side == 2) {
                            contactPointX = fatherR.getLeft() + fatherR
                                    .getWidth();
                            contactPointY = fatherR.getTop() +
                                    fatherR.getHeight() / 2.0f;
                        } else if (side == 3) {
                            contactPointX = fatherR.getLeft() + fatherR
                                    .getWidth() / 2.0f;
                            contactPointY = fatherR.getTop() +
                                    fatherR.getHeight();
                        }
                        if (dragAxis == 0) {
                            v.setX(contactPointX - handleWidthHalf / 2.0f);
                            handleButtons.get(draggedRectId).setCurrentCenter(contactPointX - handleWidthHalf /
                                            2.0f,
                                    contactPointY - handleHeightHalf / 2.0f);
                        } else {
                            v.setY(contactPointY - handleHeightHalf / 2.0f);
                            handleButtons.get(draggedRectId).setCurrentCenter(contactPointX - handleWidthHalf /
                                            2.0f,
                                    contactPointY - handleHeightHalf / 2.0f);
                        }
                        for (int i = 0; i < handleButtons.size(); ++i) {
                            if (i != draggedRectId) {
                                int handleWidth;
                                int handleHeight;
                                PointF halfPoint;
                                if (handleButtons.get(i).getSide() == 0 ||
                                        handleButtons.get(i).getSide() == 2) {
                                    handleWidth = rotateButtonWidth;
                                    handleHeight = rotateButtonHeight;
                                } else {
                                    handleWidth = sideButtonWidth;
                                    handleHeight = sideButtonHeight;
                                }
                                halfPoint = getSidePoint(handleButtons.get(i).getSide(),
                                        handleButtons.get(i).getFatherImageView());
                                handleButtons.get(i).setX(halfPoint.x - handleWidth / 2.0f);
                                handleButtons.get(i).setY(halfPoint.y - handleHeight / 2.0f);
                                handleButtons.get(i).setCurrentCenter(halfPoint.x - handleWidth / 2.0f,
                                        halfPoint.y - handleHeight / 2.0f);
                            }
                        }
                        setHasChanged(GridCollageActivity.this, true);
                        boolean ableLink = true;
                        int[] location = {0, 0};
                        // The handle's position inside the container tells which linked cells lie
                        // before it.
                        v.getLocationOnScreen(location);
                        float x = location[0] -
                                containerOffset[0] -
                                getPreviewLayout().getPaddingLeft();
                        float y = location[1] - containerOffset[1] -
                                getPreviewLayout().getPaddingTop();
                        // Every linked cell must stay at least rotateButtonHeight wide, or high on
                        // the other axis. Cells before the handle grow by the offset and those
                        // after it shrink, and one failure cancels the whole move. With a 60 px
                        // limit, a cell 80 px wide after the handle would drop to 50 at offset
                        // +30, so nothing moves.
                        for (int i = 0; i < linkedIndexes.size(); ++i) {
                            int linked = ((Integer) StringUtils.itemAt(i, linkedIndexes)).intValue();
                            CollageCellLayout listener = (CollageCellLayout) gridImageViews[linked].getParent();
                            int[] listenerLoc = {0, 0};
                            listener.getLocationOnScreen(listenerLoc);
                            listenerLoc[0] = listenerLoc[0] - containerOffset[0] -
                                    getPreviewLayout().getPaddingLeft();
                            listenerLoc[1] = listenerLoc[1] - containerOffset[1] -
                                    getPreviewLayout().getPaddingTop();
                            if (dragAxis == 0) {
                                if (listenerLoc[0] < x) {
                                    if (gridImageViews[linkedIndexes.get(i).intValue()].getWidth() + (int) offsetX <
                                            rotateButtonHeight) {
                                        ableLink = false;
                                        break;
                                    }
                                } else {
                                    if (gridImageViews[linkedIndexes.get(i).intValue()].getWidth() - (int) offsetX <
                                            rotateButtonHeight) {
                                        ableLink = false;
                                        break;
                                    }
                                }
                            } else {
                                if (listenerLoc[1] < y) {
                                    if (gridImageViews[linkedIndexes.get(i).intValue()].getHeight() + (int) offsetY <
                                            rotateButtonHeight) {
                                        ableLink = false;
                                        break;
                                    }
                                } else {
                                    if (gridImageViews[linkedIndexes.get(i).intValue()].getHeight() - (int) offsetY <
                                            rotateButtonHeight) {
                                        ableLink = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // The handle moves by the offset first, then each linked cell changes.
                        // Cells before the handle keep their margin and grow; the others move
                        // their margin by the offset and shrink. At offset +10, a 200 px cell
                        // before the handle becomes 210, and a cell at margin 300 and 150 wide
                        // becomes 310 and 140.
                        if (ableLink) {
                            if (side == 0) {
                                contactPointX = fatherR.getLeft() + offsetX;
                                contactPointY = fatherR.getTop() +
                                        fatherR.getHeight() / 2.0f;
                            } else if (side == 1) {
                                contactPointX = fatherR.getLeft() + fatherR
                                        .getWidth() / 2.0f;
                                contactPointY = offsetY + fatherR.getTop();
                            } else if (side == 2) {
                                contactPointX = fatherR.getLeft() + fatherR
                                        .getWidth() + offsetX;
                                contactPointY = fatherR.getTop() +
                                        fatherR.getHeight() / 2.0f;
                            } else if (side == 3) {
                                contactPointX = fatherR.getLeft() + fatherR
                                        .getWidth() / 2.0f;
                                contactPointY = offsetY + (fatherR.getTop() +
                                        fatherR.getHeight());
                            }
                            if (dragAxis == 0) {
                                v.setX(contactPointX - handleWidthHalf / 2.0f);
                            } else {
                                v.setY(contactPointY - handleHeightHalf / 2.0f);
                            }
                            handleButtons.get(draggedRectId).setCurrentCenter(contactPointX -
                                            handleWidthHalf / 2.0f,
                                    contactPointY - handleHeightHalf / 2.0f);
                            for (int i = 0; i < linkedIndexes.size(); ++i) {
                                View listener = (CollageCellLayout) gridImageViews[((Integer) StringUtils.itemAt(i, linkedIndexes))
                                        .intValue()].getParent();
                                int[] listenerLoc = {0, 0};
                                listener.getLocationOnScreen(listenerLoc);
                                listenerLoc[0] -= containerOffset[0] +
                                        getPreviewLayout().getPaddingLeft();
                                listenerLoc[1] -= containerOffset[1] +
                                        getPreviewLayout().getPaddingTop();
                                int linked = ((Integer) StringUtils.itemAt(i, linkedIndexes)).intValue();
                                ViewGroup.LayoutParams listenerParams = gridImageViews[linked].getLayoutParams();
                                int originWidth = gridImageViews[linked].getWidth();
                                int originHeight = gridImageViews[linked].getHeight();
                                if (dragAxis == 0) {
                                    if (listenerLoc[0] < x) {
                                        FrameLayout.LayoutParams params = new FrameLayout
                                                .LayoutParams(listener.getWidth() + (int) offsetX,
                                                listener.getHeight());
                                        params.leftMargin = listenerLoc[0];
                                        params.topMargin = listenerLoc[1];
                                        listener.setLayoutParams(params);
                                        // The image view inside the cell changes size the same way
                                        // and rescales its content by the ratio of new to old
                                        // size.
                                        listenerParams.width = gridImageViews[linked].getWidth() + (int) offsetX;
                                        listenerParams.height = gridImageViews[linked].getHeight();
                                        gridImageViews[linked].setLayoutParams(listenerParams);
                                        gridImageViews[linked].beginRestore((float)
                                                        listenerParams.width / originWidth,
                                                (float) listenerParams.height / originHeight);
                                    } else {
                                        FrameLayout.LayoutParams params = new FrameLayout
                                                .LayoutParams(listener.getWidth() - (int) offsetX,
                                                listener.getHeight());
                                        params.leftMargin = listenerLoc[0] + (int) offsetX;
                                        params.topMargin = listenerLoc[1];
                                        listener.setLayoutParams(params);
                                        listenerParams.width = gridImageViews[linked].getWidth() - (int) offsetX;
                                        listenerParams.height = gridImageViews[linked].getHeight();
                                        gridImageViews[linked].setLayoutParams(listenerParams);
                                        gridImageViews[linked].beginRestore((float)
                                                        listenerParams.width / originWidth,
                                                (float) listenerParams.height / originHeight);
                                    }
                                } else {
                                    if (listenerLoc[1] < y) {
                                        FrameLayout.LayoutParams params = new FrameLayout
                                                .LayoutParams(listener.getWidth(),
                                                listener.getHeight() + (int) offsetY);
                                        params.leftMargin = listenerLoc[0];
                                        params.topMargin = listenerLoc[1];
                                        listener.setLayoutParams(params);
                                        listenerParams.width = gridImageViews[linked].getWidth();
                                        listenerParams.height = gridImageViews[linked].getHeight() + (int) offsetY;
                                        gridImageViews[linked].setLayoutParams(listenerParams);
                                        gridImageViews[linked].beginRestore((float)
                                                        listenerParams.width / originWidth,
                                                (float) listenerParams.height / originHeight);
                                    } else {
                                        FrameLayout.LayoutParams params = new FrameLayout
                                                .LayoutParams(listener.getWidth(),
                                                listener.getHeight() - (int) offsetY);
                                        params.leftMargin = listenerLoc[0];
                                        params.topMargin = listenerLoc[1] + (int) offsetY;
                                        listener.setLayoutParams(params);
                                        listenerParams.width = gridImageViews[linked].getWidth();
                                        listenerParams.height = gridImageViews[linked].getHeight() - (int) offsetY;
                                        gridImageViews[linked].setLayoutParams(listenerParams);
                                        gridImageViews[linked].beginRestore((float)
                                                        listenerParams.width / originWidth,
                                                (float) listenerParams.height / originHeight);
                                    }
                                }
                            }
                            // The reference point advances only after a move has been applied.
                            lastTouchPoint.set(touchPos.x, touchPos.y);
                        }
                        return false;
                    }
                    lastTouchPoint.set(touchPos.x, touchPos.y);
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Applies one filter to every cell in turn, one task per image: each task filters its image
     * and starts the next. The dialog shows at image 0 and closes after the last. Here filterInd
     * is already the filter position, without the no-filter column.
     */
    public class FilterApplyTask extends AsyncTask<Void, Void, Void> {
        public GPUImageFilter filter = null;
        public int index = 0;
        public int filterInd = 0;
        public Bitmap sourceBitmap = null;
        public Bitmap resultBitmap = null;
        public Bundle saveBundle = null;

        public FilterApplyTask(int index, int filterInd) {
            filter = FilterTypes.createFilter(GridCollageActivity.this, FilterTypes.filterList.get(filterInd).getType());
            this.index = index;
            this.filterInd = filterInd;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Decodes the original at the displayed bitmap size, mirrors it when flipped and saves
            // the zoom state. The filter therefore runs on unfiltered pixels, and the view keeps
            // its framing.
            sourceBitmap = gridImageViews[index].getDrawable().getBitmap();
            sourceBitmap = ImageUtils.loadBitmap(GridCollageActivity.this, imagePaths[index],
                    sourceBitmap.getWidth(), sourceBitmap.getHeight());
            if (gridImageViews[index].getFlipFlag()) {
                Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        matrix, true);
            }
            saveBundle = new Bundle();
            gridImageViews[index].saveState(saveBundle, index);
            FilterProcessor builder = new FilterProcessor(GridCollageActivity.this);
            builder.setInput(sourceBitmap);
            EffectBinder.bindEffect(filterInd, builder, filter, sharedFilterParams);
            resultBitmap = builder.getOutput();
            builder.release();
            return null;
        }

        @Override
        public void onPreExecute() {
            if (index == 0) {
                if (progressDialog == null) {
                    progressDialog = createLoadingDialog(GridCollageActivity.this);
                }
                progressDialog.show();
            }

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The old drawable is recycled only after the result is set, and then the saved zoom
            // state is restored.
            TaggedBitmapDrawable drawable = gridImageViews[index].getDrawable();
            gridImageViews[index].setImageBitmap(resultBitmap);
            if (drawable != null) {
                drawable.recycleBitmaps();
            }
            gridImageViews[index].restoreStateFull(saveBundle, index, true, false);
            gridImageViews[index].invalidate();
            if (++index >= gridImageViews.length) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                new FilterApplyTask(index, filterInd).execute();
            }
        }

    }

    /**
     * Puts the unfiltered pictures back cell by cell, decoding each at its displayed size and
     * restoring its zoom state. No dialog is shown.
     */
    public class ImageRefreshTask extends AsyncTask<Void, Void, Void> {
        public int index = 0;
        public Bitmap bitmap = null;
        public Bundle saveBundle = null;

        public ImageRefreshTask(int index) {
            this.index = index;
        }

        @Override
        public Void doInBackground(Void... params) {
            bitmap = gridImageViews[index].getDrawable().getBitmap();
            bitmap = ImageUtils.loadBitmap(GridCollageActivity.this, imagePaths[index],
                    bitmap.getWidth(), bitmap.getHeight());
            saveBundle = new Bundle();
            gridImageViews[index].saveState(saveBundle, index);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            TaggedBitmapDrawable drawable = gridImageViews[index].getDrawable();
            gridImageViews[index].setImageBitmap(bitmap);
            if (drawable != null) {
                drawable.recycleBitmaps();
            }
            gridImageViews[index].restoreStateFull(saveBundle, index, true, false);
            gridImageViews[index].invalidate();
            if (++index < gridImageViews.length) {
                new ImageRefreshTask(index).execute();
            }
        }

    }

    /**
     * Finishes a draft load. onPreExecute dims and disables four main buttons. doInBackground
     * restores each view from the draft bundle, reloads its bitmap, mirrors flipped ones and drops
     * the bundle. onPostExecute clears the flags, re-enables the buttons and shows the edit mode
     * panel.
     */
    public class ProcessingTask extends AsyncTask<Void, Void, Void> {
        public Button toolButton;
        public ProgressBar progressBar;
        public Button stickerButton;
        public Button layoutButton;
        public Button textButton;

        @Override
        public Void doInBackground(Void... arg0) {
            if (inProgress) {
                for (int i = 0; i < gridImageViews.length; ++i) {
                    if (gridImageViews[i] != null) {
                        if (isDraft && pendingBundle != null) {
                            gridImageViews[i].restoreState(pendingBundle, i);
                        }
                        gridImageViews[i].reloadBitmap(false, true);
                        if (gridImageViews[i].getFlipFlag()) {
                            Matrix matrix = new Matrix();
                            matrix.preScale(-1.0f, 1.0f);

                            Bitmap img = gridImageViews[i].getDrawable().getBitmap();
                            Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
                                    img.getHeight(), matrix, false);
                            gridImageViews[i].setBitmapAsync(rotated, true);
                        }
                    }
                }
                if (pendingBundle != null) {
                    pendingBundle = null;
                }
                return null;
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            layoutButton = findViewById(R.id.btnMainLayout);
            layoutButton.setAlpha(.5f);
            layoutButton.setClickable(false);
            toolButton = fourthToolButton;
            toolButton.setAlpha(.5f);
            toolButton.setClickable(false);
            textButton = findViewById(R.id.btnMainText);
            textButton.setAlpha(.5f);
            textButton.setClickable(false);
            stickerButton = findViewById(R.id.btnMainSticker);
            stickerButton.setAlpha(.5f);
            stickerButton.setClickable(false);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            inProgress = false;
            loadingDraft = false;
            progressBar.setVisibility(View.GONE);
            layoutButton.setAlpha(1.0f);
            layoutButton.setClickable(true);
            toolButton.setAlpha(1.0f);
            toolButton.setClickable(true);
            textButton.setAlpha(1.0f);
            textButton.setClickable(true);
            stickerButton.setAlpha(1.0f);
            stickerButton.setClickable(true);
            setAlignSelection(true, false, false);
            setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
            findViewById(R.id.main_collage_layout).invalidate();
            super.onPostExecute(result);
        }

    }

    // Reads a layout template from the assets and builds one LayoutRectInfo per cell.
    public static class TemplateLoader {
        /**
         * Asset stream of the template being read; it is closed at the end of loadLayout.
         */
        public InputStream stream = null;
        public ArrayList<LayoutRectInfo> layoutRects = new ArrayList<>();
        public int ratioType;

        public TemplateLoader(int ptype) {
            ratioType = ptype;
        }

        public static ArrayList load(TemplateLoader t, int id, Context context, float borderWidth) {
            return t.loadLayout(id, context, borderWidth);
        }

        /**
         * Parses the next whitespace-separated token as a number; a token that is not a number
         * throws NumberFormatException. nextFloat below does the same.
         */
        public static int nextInt(Scanner scanner, Pattern pattern) {
            return Integer.valueOf(scanner.next());
        }

        public static Pattern numberPattern() {
            return Pattern.compile("^\\d+$");
        }

        private String plainPath(int templateId) {
            return StringUtils.concat("txt_verson2/", templateId, "_temp.txt");
        }

        public static float nextFloat(Scanner scanner, Pattern pattern) {
            return Float.valueOf(scanner.next());
        }

        private Scanner openScanner(int templateId, Context context, boolean isEncrypted) {
            AssetManager assets = context.getAssets();
            String script = null;
            // Reads the asset line by line, joining lines without separators, until more than 2048
            // characters have been collected. The cipher version is decoded through TemplateUtils.
            // An IOException is printed and leaves script null.
            stream = null;
            try {
                if (isEncrypted) {
                    stream = assets.open(cipherPath(templateId));
                } else {
                    stream = assets.open(plainPath(templateId));
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null && buffer.toString().length() <= 2048) {
                    buffer.append(line);
                }
                line = buffer.toString();
                script = isEncrypted ? TemplateUtils.decode("template", line) :
                        line;
                getClass().getSimpleName();
                if (stream == null) {
                    throw new RuntimeException("Can't open template id: " + templateId);
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
            return new Scanner(script);
        }

        private String cipherPath(int templateId) {
            return StringUtils.concat("txt_verson3/", templateId, "_temp.txt_cipher");
        }

        private ArrayList<LayoutRectInfo> loadLayout(int templateId, Context context, float borderWidth) {
            // Token order: the cell count, the template width and height, then eight numbers and
            // one path token per cell.
            Scanner scanner = openScanner(templateId, context, true);
            if (scanner != null) {
                Pattern pattern = numberPattern();
                int rect_num = nextInt(scanner, pattern);
                float containerWidth = nextFloat(scanner, pattern);
                float containerHeight = nextFloat(scanner, pattern);
                float newContainerWidth;
                float newContainerHeight;
                // The container is reshaped for the ratio and shrunk by twice the border fraction
                // of its width, or of its height for ratios 4 and 6. For ratio 5, a 1000 x 1000
                // template with fraction 0.0125 gives a border of 25, width 975 and height 562.5 -
                // 25 = 537.5, so the factors are 0.975 and 0.5375. Ratio 0 keeps the size.
                switch (ratioType) {
                    case 1: {
                        float border = containerWidth * borderWidth * 2.0F;
                        newContainerWidth = containerWidth - border;
                        newContainerHeight = containerHeight - border;
                        break;
                    }
                    case 2: {
                        float border = containerWidth * borderWidth * 2.0F;
                        newContainerWidth = containerWidth - border;
                        newContainerHeight = 0.75F * containerHeight - border;
                        break;
                    }
                    case 3: {
                        float border = containerWidth * borderWidth * 2.0F;
                        newContainerWidth = containerWidth - border;
                        newContainerHeight = 0.5F * containerHeight - border;
                        break;
                    }
                    case 4: {
                        float border = containerHeight * borderWidth * 2.0F;
                        newContainerWidth = 0.6667F * containerWidth - border;
                        newContainerHeight = containerHeight - border;
                        break;
                    }
                    case 5: {
                        float border = containerWidth * borderWidth * 2.0F;
                        newContainerHeight = 0.5625F * containerHeight - border;
                        newContainerWidth = containerWidth - border;
                        break;
                    }
                    case 6: {
                        float border = containerHeight * borderWidth * 2.0F;
                        newContainerWidth = 0.5625F * containerWidth - border;
                        newContainerHeight = containerHeight - border;
                        break;
                    }
                    default:
                        newContainerWidth = containerWidth;
                        newContainerHeight = containerHeight;
                        break;
                }
                float factorX = newContainerWidth / containerWidth;
                float factorY = newContainerHeight / containerHeight;
                // Stops early when tokens run out, which can leave fewer cells than the count
                // says.
                for (int i = 0; i < rect_num && scanner.hasNext(); ++i) {
                    float t = nextFloat(scanner, pattern);
                    float l = nextFloat(scanner, pattern);
                    float b = nextFloat(scanner, pattern);
                    float r = nextFloat(scanner, pattern);
                    float left = nextFloat(scanner, pattern);
                    float top = nextFloat(scanner, pattern);
                    float right = nextFloat(scanner, pattern);
                    float bottom = nextFloat(scanner, pattern);
                    String flip = scanner.next();
                    // Params layout: 0 and 1 hold the new container size; 2 to 5 the edge flags; 6
                    // to 9 the cell values scaled by the factors; 10 and 11 the original
                    // container; 12 to 15 the original cell values that applySeekValue rescales
                    // from.
                    float[] layoutParam = new float[]{newContainerWidth, newContainerHeight, left,
                            top, right, bottom, t * factorX, l * factorY, b * factorX, r * factorY,
                            containerWidth, containerHeight, t, l, b, r};

                    LayoutRectInfo layoutRectInfo = new LayoutRectInfo();
                    layoutRectInfo.setParams(layoutParam);
                    // A token of exactly "grid" means a plain rectangle without a mask path, which
                    // makes GridImageTask set needRelayout. Any other token becomes a path scaled
                    // by the factors.
                    if (!flip.matches("grid")) {
                        layoutRectInfo.setPath(flip, factorX, factorY);
                    }
                    layoutRects.add(layoutRectInfo);
                }
                scanner.close();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return layoutRects;
        }
    }

    public interface ReadyCondition {
        boolean isReady();
    }
}
