package com.bramerel.in.photo.collage.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.PanelHolder;
import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Abstract base for the collage editor screens; it wires the shared grid, text-decoration, save
 * and preview-transition logic to the listener interfaces it implements.
 */
public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener, SubStickerListView.OnCellClickListener, GridCell.Callback, CollageActionListener, ActionListener, CollageHandler.Listener {
    public static final int DEFAULT_PADDING = 5;
    public static final int MODE_MULTI = 2;
    public static final int MODE_SINGLE = 1;
    public static final Integer ARC_VIEW_ID = 880002;
    public static final int ID_BASE_OVERLAY_VIEW = 880009;
    /**
     * Static, so it is shared by every instance and must be assigned before setBottomBarVisible
     * runs.
     */
    public static LinearLayout bottomBar2;
    public final String className = getClass().getSimpleName();
    public int activeIndex = -1;
    public LinearLayout alignLayout;
    public ImageView alignVhView;
    public PanelHolder mainHolder;
    public ActionBar actionBar;
    public AnimatorSet animatorSet2;
    public int cellIndexes[] = null;
    public CollageHandler handler;
    public String callingPackage;
    public int colors[] = {Color.WHITE, Color.BLACK};
    public RelativeLayout contentLayout;
    public int currentIndex = 0;
    public String exportPath;
    public int[] cropRect = null;
    public int dayOfMonth = 0;
    public int draftCategory = -1;
    public DisplayMetrics displayMetrics;
    public int fontIndex = 0;
    public GridCollageImageView[] gridImages = null;
    public boolean hasChanges;
    public boolean hasResult = false;
    public TextView hintText2;
    public boolean isBusy = false;
    public boolean isVisible = true;
    public int lastSelectedId = -1;
    public LinearLayout bottomPanel;
    public boolean flipped = false;
    public int month = 0;
    public int pendingIndex = -1;
    public HorizontalScrollView scrollView;
    public Toolbar toolbar;
    public RelativeLayout borderToolsLayout;

    public boolean isDirty = false;
    public Toast toast = null;
    public TextView label2Text;

    public ValueAnimator animator;
    public boolean isSelectionMode = false;

    // Swallows touches and forwards clicks to the edit controller.
    public static class TouchBlockerView extends View {
        public TouchBlockerView(ParentCollageActivity activity) {
            super(activity);
            // This listener consumes every touch, so onTouchEvent never runs and the click
            // listener below fires only from performClick or accessibility actions.
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Posting defers the dismiss until the current click dispatch has finished.
                    new Handler().post(new Runnable() {
                        public void run() {
                            // The view is always built with the activity as its context, so this
                            // cast holds.
                            ParentCollageActivity activity = (ParentCollageActivity) TouchBlockerView.this.getContext();
                            if (activity != null) {
                                activity.getEditController().dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Renders the collage at the requested resolution and writes it under directory as filename
     * plus extension, without overwriting existing files. Returns the written path, or null on
     * failure. It sends message 4 when storage is short and message 5 when compression fails. The
     * bitmap is always recycled before returning.
     */
    public String saveImage(View view, String filename, File directory, int resolution, String extension, Bitmap.CompressFormat format, List<String> arrList, boolean flag) {
        int[] resolutionList = getResources().getIntArray(com.bramerel.in.photo.collage.R.array.picture_resolution_list);
        int i = 0;
        int nextIndex = 0;
        // The fallback follows list order from the entry after the match. With the list {3000,
        // 2000, 1000} and resolution 2000, only 1000 is retried. If resolution is not in the list,
        // nextIndex stays 0 and every entry is tried.
        while (i < resolutionList.length) {
            if (resolutionList[i] == resolution) {
                nextIndex = i + 1;
                break;
            }
            i++;
        }
        Bitmap bitmap = null;
        // A resolution of zero or less skips rendering and goes straight to the view's drawing
        // cache.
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
        // The drawing cache is the last resort. It stays enabled until the cleanup below.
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
            // Picks the first free name: "name.ext", then "name(2).ext", "name(3).ext" and so on.
            int suffix = 2;
            while (file.exists()) {
                path = directory + "/" + filename + "(" + suffix + ")" + extension;
                file = new File(path);
                suffix++;
            }
            // Size is read now because the finally block recycles the bitmap before the MediaStore
            // insert.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            boolean compressed = false;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(path);
                // Quality 100 is ignored for PNG, which is lossless.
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
                // Runs on every path, so the bitmap must not be touched after this block.
                bitmap.recycle();
                view.setDrawingCacheEnabled(false);
            }
            if (compressed) {
                // flag registers the file with MediaStore. "_data" holds the absolute path.
                if (flag) {
                    String mimeType;
                    if (format == Bitmap.CompressFormat.PNG) {
                        mimeType = "image/png";
                    } else {
                        mimeType = "image/jpeg";
                    }
                    // MediaStore keeps datetaken in milliseconds but date_added and date_modified
                    // in seconds.
                    long currentTimeMillis = System.currentTimeMillis();
                    long seconds = currentTimeMillis / 1000L;
                    ContentResolver contentResolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", path);
                    contentValues.put("title", filename);
                    contentValues.put("_display_name", filename + ".jpg");
                    contentValues.put("datetaken", Long.valueOf(currentTimeMillis));
                    contentValues.put("date_added", Long.valueOf(seconds));
                    contentValues.put("date_modified", Long.valueOf(seconds));
                    contentValues.put("mime_type", mimeType);
                    contentValues.put("width", Integer.valueOf(width));
                    contentValues.put("height", Integer.valueOf(height));
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                if (!isEditable()) {
                    if (TextUtils.isEmpty(this.exportPath) && this.flipped) {
                        int category = this.pendingIndex;
                    }
                    boolean selectionMode = this.isSelectionMode;
                }
                saveCollageImage(this.lastSelectedId, filename);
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
     * Scales the bounds and text size by scale, then shrinks the text until it fits. Negative
     * bounds leave the view untouched. For example, maxWidth 200 with scale 1.5 gives a limit of
     * 300 px.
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
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes here are raw pixels.
            textView.setTextSize(0, size);
            textView.setMaxWidth(scaledWidth);
            textView.setMaxHeight(scaledHeight);
            // Coarse pass in 1 px steps until the wrapped height fits.
            while (measureText[1] > scaledHeight) {
                size -= 1.0f;
                measureText[1] = measureText(getApplicationContext(), textView, size, scaledWidth, scaledHeight)[1];
                textView.setTextSize(0, size);
            }
            // Fine pass in 0.5 px steps until the widest line fits. It stops once size reaches 1.
            for (float textMaxWidth = textView.getTextMaxWidth(); textMaxWidth > scaledWidth && size > 1.0f; textMaxWidth = textView.getTextMaxWidth()) {
                size -= 0.5f;
                textView.setTextSize(0, size);
            }
        }
    }

    /**
     * array[0] is a 0..1 view alpha for the text. array[1] is a 0..255 drawable alpha for the
     * background. The same values are pushed to every linked item, so links must not form a cycle
     * or the recursion never ends.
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
        CollageItem collageItem = getCollageItem(decorateTextView.getId());
        if (collageItem != null) {
            CollageItem[] linkedItems = collageItem.getLinkedItems();
            if (linkedItems != null) {
                int i = 0;
                while (i < linkedItems.length) {
                    DecorateItemView linkedView = (DecorateItemView) findViewById(linkedItems[i].getViewId());
                    if (linkedView != null) {
                        setTextAlphas(linkedView, array);
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Only type-10 items are styled. which 0 clears the background. 1..2 pick colors[which-1].
     * 3..39 tile textBackgroundIcons[which-3]. 40 and above pick colors[which-38], so 40 maps to
     * colors[2].
     */
    public void setTextBackground(DecorateItemView decorateItemView, int which, float scale) {
        if (decorateItemView != null && decorateItemView.getType() == 10) {
            RelativeLayout backgroundView = decorateItemView.getBackgroundView();
            // Passing 0 for both specs means UNSPECIFIED, which gives the natural height before
            // layout.
            decorateItemView.measure(0, 0);
            int itemViewHeight = decorateItemView.getMeasuredHeight();
            if (backgroundView != null) {
                if (which == 0) {
                    backgroundView.setBackgroundColor(0);
                } else if (which >= 3 && which <= 39) {
                    Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), this.textBackgroundIcons[which - 3]);
                    int originalImageWidth = (int) (((float) decodeResource.getWidth()) * scale);
                    int origBitmapHeight = (int) (scale * ((float) decodeResource.getHeight()));
                    Bitmap adjust;
                    // A tile taller than the item is shrunk to the item height, keeping its
                    // aspect. For example, a 100x80 icon at scale 2 is 200x160. With a view height
                    // of 120, heightScale is 0.75 and the tile becomes 150x120.
                    if (origBitmapHeight > itemViewHeight) {
                        float heightScale = ((float) itemViewHeight) / ((float) origBitmapHeight);
                        adjust = Bitmap.createScaledBitmap(decodeResource, Math.round(heightScale * originalImageWidth), Math.round((float) itemViewHeight), false);
                    } else {
                        adjust = Bitmap.createScaledBitmap(decodeResource, Math.round((float) originalImageWidth), Math.round((float) origBitmapHeight), false);
                    }
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), adjust);
                    // REPEAT on both axes fills the background with copies of the tile.
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    backgroundView.setBackground(bitmapDrawable);
                } else if (which <= 2) {
                    backgroundView.setBackgroundColor(this.colors[which - 1]);
                } else if (which >= 40) {
                    backgroundView.setBackgroundColor(this.colors[which - 38]);
                }
            }
            // A new background drawable starts opaque, so the item's stored background alpha is
            // reapplied.
            backgroundView.getBackground().setAlpha((int) decorateItemView.getAlphas()[1]);
            setPreviewIndex(which);
            decorateItemView.setTextBackgroundColorIndex(which);
            attachOnLayout(decorateItemView);
        }
    }

    /**
     * Showing does nothing if the bar is already visible. If no panel is selected, it opens the
     * tool panel for contentLayout. Hiding always resets every panel and tab.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (isVisible) {
            if (bottomBar2.getVisibility() != View.VISIBLE) {
                setMainMenuVisible(false);
                alignLayout.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                setPanelVisibility(View.GONE, View.VISIBLE, View.GONE);
                if (!hasSelectedPanel()) {
                    // contentLayout is passed as the clicked view.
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
     * Edited files are resolved inside the app's files directory; other paths are used as given.
     * Returns false if nothing was deleted.
     */
    private boolean deleteFile(String path, boolean isEdited) {
        File file;
        if (isEdited) {
            file = new File(StringUtils.concat("/data/data/com.bramerel.in.photo.collage/files/", path));
        } else {
            file = new File(path);
        }
        return file.delete();
    }

    private void setDateFromMillis(long millis) {
        // 0 leaves the date fields unchanged.
        if (millis != 0) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(millis);
            this.fontIndex = instance.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is stored as 1.
            this.month = instance.get(Calendar.MONTH) + 1;
            this.dayOfMonth = instance.get(Calendar.DATE);
        }
    }

    /**
     * The offsets are rotated and scaled by the view's current matrix before the new scale and
     * rotation are set. Swapping these steps would map them through the new transform instead.
     */
    private void applyItemTransform(View view, CollageItem collageItem, float scale) {
        float[] fArr = new float[]{collageItem.getOffsetX() * scale, collageItem.getOffsetY() * scale};
        // mapVectors ignores translation, so only scale and rotation affect the offset.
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
            DecorateItemView itemView = (DecorateItemView) findViewById(arrayList.get(i).getViewId());
            if (itemView != null && itemView.isSelected()) {
                return itemView;
            }
        }
        return null;
    }

    /**
     * Returns the list position of the selectionMode-th item of type 12, counting from 0. For
     * types [12, 5, 12, 12] and selectionMode 1, the result is 2. An empty list or no match also
     * returns 0.
     */
    public int findItemIndex(ArrayList<CollageItem> arrayList, int selectionMode) {
        int i = 0;
        if (arrayList == null || arrayList.isEmpty()) {
            return 0;
        }
        int counter = 0;
        int mask = 0;
        while (i < arrayList.size()) {
            if (arrayList.get(i).getType() == 12) {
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
     * str must not be null when the list has items. Returns the first match, or -1.
     */
    public int indexOfItemByName(ArrayList<CollageItem> arrayList, String str) {
        if (arrayList == null || arrayList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (str.equals(arrayList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first hit in array order, so a lower index wins where cells overlap.
     */
    public int findTouchedImage(MotionEvent event) {
        if (this.gridImages == null) {
            return -1;
        }
        int i = 0;
        for (int length = this.gridImages.length; i < length; i++) {
            if (this.gridImages[i].isTouchInside(event)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfImageView(View view) {
        if (view == null || this.gridImages == null) {
            return -1;
        }
        int i = 0;
        for (int length = this.gridImages.length; i < length; i++) {
            // Matches by reference, not equality.
            if (view == this.gridImages[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Width is forced to maxWidth and height is unconstrained, so the measured height reflects the
     * wrapped line count. Returns {width, height}. A throwaway TextView keeps the real one
     * unchanged.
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
     * needs cropRect and cellIndexes to be set.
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
            drawables[0] = this.gridImages[otherIndex].getDrawable();
            drawables[1] = this.gridImages[index].getDrawable();
            flipFlags = new boolean[]{this.gridImages[otherIndex].getFlipFlag(), this.gridImages[index].getFlipFlag()};
        } else {
            indexes = new int[1];
            paths = new String[1];
            drawables = new TaggedBitmapDrawable[1];
            indexes[0] = index;
            paths[0] = path;
            drawables[0] = this.gridImages[index].getDrawable();
            flipFlags = new boolean[]{this.gridImages[otherIndex].getFlipFlag()};
        }
        for (int i = 0; i < paths.length; i++) {
            int cell = indexes[i];
            TaggedBitmapDrawable taggedBitmapDrawable = drawables[i];
            int width = this.gridImages[cell].getWidth();
            int height = this.gridImages[cell].getHeight();
            if (ImageUtils.needsReload(this, taggedBitmapDrawable, paths[i], width, height)) {
                if (paths[i] != null) {
                    Bitmap loadBitmap = ImageUtils.loadBitmap((Context) this, (Object) paths[i], this.cropRect[cell], this.cellIndexes[cell]);
                    if (flipFlags[i]) {
                        // Mirrors the bitmap horizontally.
                        Matrix matrix = new Matrix();
                        matrix.setScale(-1.0f, 1.0f);
                        // A scale of -1 on x with pivot 0 still fits the 0..width source, because
                        // createBitmap re-bounds the result.
                        loadBitmap = Bitmap.createBitmap(loadBitmap, 0, 0, loadBitmap.getWidth(), loadBitmap.getHeight(), matrix, false);
                    }
                    this.gridImages[cell].setFlipFlag(flipFlags[i]);
                    this.gridImages[cell].applyBitmap(loadBitmap, taggedBitmapDrawable, false);
                    this.gridImages[cell].reload(false);
                } else {
                    this.gridImages[cell].setImageBitmap(null);
                }
                // The old drawable is recycled only after the new bitmap has replaced it in the
                // cell.
                if (taggedBitmapDrawable != null) {
                    taggedBitmapDrawable.recycleBitmaps();
                }
            } else {
                this.gridImages[cell].setFlipFlag(flipFlags[i]);
                // No reload is needed, so the existing bitmap is reused without copying.
                this.gridImages[cell].setBitmapWithDrawable(taggedBitmapDrawable.getBitmap(), taggedBitmapDrawable, false);
            }
            this.gridImages[cell].setRestoring(true);
            this.gridImages[cell].setScaleType(ImageView.ScaleType.MATRIX);
            this.gridImages[cell].setVisibility(View.VISIBLE);
            this.gridImages[cell].refresh();
            setAlphaState(0);
        }
    }

    /**
     * Slides view below the panel and the toolbar above the screen, and returns view2 to scale 1.
     * When the animation ends, it swaps the editor for the preview overlay and frees the preview
     * bitmap.
     */
    public void animateOutToPreview(final View view, View view2, int duration) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view2, "scaleX", new float[]{1.0f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view2, "scaleY", new float[]{1.0f});
        // The pivot at top centre keeps view2 anchored to the top edge while it scales.
        view2.setPivotX(getWindowManager().getDefaultDisplay().getWidth() * 0.5f);
        view2.setPivotY(0.0f);
        ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{0.0f, (float) this.mainHolder.panel.layout.getHeight() + view.getHeight()});
        ViewGroup toolbarView = this.toolbar;
        ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbarView, "translationY", new float[]{0.0f, -toolbarView.getHeight()});
        RelativeLayout panelLayout = this.mainHolder.panel.layout;
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelLayout, "translationY", new float[]{0.0f, panelLayout.getHeight()});
        this.animatorSet2 = new AnimatorSet();
        this.animatorSet2.play(viewAnimator).with(scaleXAnimator).with(scaleYAnimator).with(toolbarAnimator).with(panelAnimator);
        this.animatorSet2.setDuration((long) duration);
        this.animatorSet2.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // 4 is View.INVISIBLE and 0 is View.VISIBLE.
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
                // The recycled check avoids recycling twice. The ImageView is cleared first so it
                // never draws a recycled bitmap.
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
        this.animatorSet2.start();
    }

}
