package com.bramerel.in.photo.collage.app;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.DecorateGestureHelper;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.FileUtils;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.PanelHolder;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is the base for collage screens. It keeps the floating text and sticker items in
 * collageItems, rebuilds their views from saved Bundle state and rescales them to the current
 * canvas.
 */
public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener,
        GridCell.CellClickListener, SubStickerListView.ImageSelectionListener, CollageActionListener, ActionListener,
        DecorateGestureHelper.OnGestureListener {

    public static final int DEFAULT_PADDING = 5; // default padding for stickers/text views

    public static File picturesDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES)
            .getPath() + "/" + ParentCollageActivity.folderName);

    public static File appFilesDir = new File("/data/data/com.bramerel.in.photo.collage/files/");

    public RelativeLayout contentLayout;
    public RelativeLayout colorButtonLayout;
    public RelativeLayout bgButtonLayout;
    public String currentTitle;
    public FrameLayout collageLayout;
    public ArrayList<String> originalReturnIds;
    public int canvasHeight;
    public String currentFilePath;
    public int tapImageIndex; // image clicked grid index of collage
    public ActionBar actionBar;
    public ImageView previewImageView;
    public PanelHolder mainHolder;
    public ValueAnimator valueAnimator;
    public ImageButton actionButton;
    public String currentText;
    public RelativeLayout animToolsLayout;
    public LinearLayout gridLayout;
    public TextView headerText;
    public TextView footerText;

    /**
     * This holds the runtime subclass's simple name, not this class's name.
     */
    public final String className = getClass().getSimpleName();

    // ids handed out to newly created floating views
    public AtomicInteger idCounter = new AtomicInteger(660001);
    public boolean isBusy = false;

    public int mode = 1;
    public int activeIndex = -1;
    public DecorateItemView[] textViews = null;
    public boolean flipped = false;

    // image paths and filters
    public String[] imagePaths2 = null;
    public ArrayList<String> effectNames = new ArrayList<>();
    public int hoverIndex = -1;

    public Rect clipBounds = null;
    public boolean isStateLoaded = false;
    public Toast toast = null;
    public boolean optionsShown = false;

    public ArrayList<CollageItem> collageItems = new ArrayList<>();

    public boolean isColorListShown = false;

    /**
     * The click is forwarded with getContext cast to ParentCollageActivity, so the overlay must be
     * created with the activity itself.
     */
    public static class TouchOverlayView extends View {
        public TouchOverlayView(ParentCollageActivity activity) {
            super(activity);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentCollageActivity.onOverlayClicked((ParentCollageActivity) TouchOverlayView.this.getContext());
                }
            });
        }
    }

    /**
     * Each saved view i is read with an empty key prefix. Its reflections are read under the
     * suffix ".reflection[j]". A null bundle or a missing "floatingViewCount" adds nothing. Items
     * are appended to collageItems, so restoring twice duplicates them.
     */
    public void restoreFloatingViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            CollageItem el;
            int viewCount = savedInstanceState
                    .getInt("floatingViewCount");
            int len;
            for (int index = 0; index < viewCount; index++) {
                el = readFloatingView(savedInstanceState, index, "");
                // The reflection count key has no prefix suffix. A count of zero or a missing key
                // leaves el.reflections as CollageItem created it.
                len = savedInstanceState.getInt("reflections.length[" + index + "]");
                if (len > 0) {
                    el.reflections = new CollageItem[len];
                    for (int j = 0; j < len; j++) {
                        el.reflections[j] = readFloatingView(savedInstanceState,
                                index, StringUtils.join(
                                        ".reflection[", j, "]"));
                    }
                }

                // When collageItems is null the item is still read, then dropped.
                if (collageItems != null)
                    collageItems.add(el);
            }
        }
    }


    /**
     * Success is posted to the UI thread and a media scan started only when no MediaStore row has
     * this path. An existing row goes to onSaveFailure.
     */
    private void saveCollageImage(int dsfd, final String px) {
        String colpath = appFilesDir + "/" + px + ".jpg";
        currentFilePath = picturesDir + "/" + px + ".jpg";
        String delimiter = "/";
        // The last path segment is the file name: px "abc" gives "abc.jpg".
        String[] segments = colpath.split(delimiter);
        String enivpath = FileUtils.buildMediaPath(colpath, segments[segments.length - 1]);

        if (!isImageInMediaStore(enivpath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ParentCollageActivity.onSaveSuccess(ParentCollageActivity.this);
                }
            });
            MediaScannerConnection.scanFile(this, new String[]{enivpath},
                    new String[]{"image/*"}, null);
        } else {
            onSaveFailure();
        }
        isColorListShown = false;
    }

    /**
     * Every key has the form name + "[" + viewIndex + "]" + keyPrefix. For example, viewIndex 2
     * with keyPrefix ".reflection[0]" reads "type[2].reflection[0]". A missing key reads as the
     * Bundle default (0, 0f, false or null), so renaming any key, including the spelling
     * "filteType", makes older saved state load as defaults.
     */
    public CollageItem readFloatingView(Bundle state, int viewIndex,
                                        String keyPrefix) {
        String colorKey, inner = "]" + keyPrefix;

        CollageItem item = new CollageItem();
        int type = state.getInt("type[" + viewIndex + inner);
        item.setType(type);
        item.setId(state.getInt("id[" + viewIndex + inner));
        String content = state.getString("content[" + viewIndex + inner);
        item.setContent(content);
        item.setTextColor(state.getInt("textColor[" + viewIndex + inner));

        colorKey = "strokeColor[" + viewIndex + inner;
        int colorValue = state.getInt(colorKey);

        if (colorValue == 0) {
            item.setStrokeColor(Integer.valueOf(0));
        } else {
            item.setStrokeColor(state
                    .getInt("strokeColor[" + viewIndex + inner));
        }

        item.setFontName(state.getString("fontName[" + viewIndex + inner));
        item.setImageResId(state
                .getInt("imageResId[" + viewIndex + inner));
        item.setImagePath(state.getString("imagePath[" + viewIndex + inner));
        item.setImagePathType(state.getInt("imagePathType[" + viewIndex + inner));
        item.setScaleX(state.getFloat("scaleX[" + viewIndex + inner));
        item.setScaleY(state.getFloat("scaleY[" + viewIndex + inner));
        item.setDx(state.getFloat("dx[" + viewIndex + inner));
        item.setDy(state.getFloat("dy[" + viewIndex + inner));
        item.setRotate(state.getFloat("rotate[" + viewIndex + inner));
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

        // Slots 0 and 1 go into the alpha values array. The plain "alpha[" key is the item's
        // overall alpha.
        float[] alphaValues = new float[]{state.getFloat("alpha[0][" + viewIndex + inner),
                state.getFloat("alpha[1][" + viewIndex + inner)};
        item.setAlphaValues(alphaValues);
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
        item.setXRatio(state.getFloat(outer));
        outer = "yRatio["
                + viewIndex + inner;
        item.setYRatio(state.getFloat(outer));

        outer = "filteType[" + viewIndex + inner;
        item.setFilterType(state.getInt(outer));
        outer = "isFlip[" + viewIndex + inner;
        item.setFlip(state.getBoolean(outer));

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

        // This returns the first item whose view exists in the activity and is selected. Items
        // without a matching view are skipped.
        for (int index = 0; index < items.size(); index++) {
            view = findViewById(items.get(index).getId());
            if (view != null && view.isSelected())
                return items.get(index).getId();
        }
        return -1;
    }

    /**
     * This is a linear search of textViews by view id. textViews must be non-null. It returns -1
     * when no view matches.
     */
    public int indexOfCollageItem(int resId) {

        for (int index = 0; index < textViews.length; index++) {
            if (textViews[index].getId() == resId)
                return index;
        }
        return -1;
    }

    /**
     * Destroying the cache first forces a fresh render of the current contents. The returned
     * bitmap belongs to the view's drawing cache, so copy it if it must outlive the next destroy
     * or rebuild. getDrawingCache returns null for a view with no size.
     */
    public Bitmap captureViewBitmap(View targetView) {

        if (targetView == null)
            return null;

        targetView.destroyDrawingCache();
        targetView.buildDrawingCache();

        return targetView.getDrawingCache();
    }

    /**
     * inState must be non-null, since it is read directly after restoreFloatingViews. Missing keys
     * give tapImageIndex 0 and activeIndex 0, not the field default of -1. effectNames is replaced
     * only when a list was saved.
     */
    public void restoreState(Bundle inState) {

        restoreFloatingViews(inState);
        imagePaths2 = inState.getStringArray("returnid");
        originalReturnIds = inState.getStringArrayList("originalreturnid");
        tapImageIndex = inState.getInt("tapimageindex", 0);

        if (inState.getBoolean("template_visible", false)) {
            mode = 1;
            setMenus(true, false, false);
            setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
        }

        activeIndex = inState.getInt("INTENT_TEMPLATE_INDEX", 0);
        ArrayList<String> usedFxNames = inState.getStringArrayList("USED_FX_LIST_KEY");
        if (usedFxNames != null)
            effectNames = usedFxNames;
    }


    /**
     * The height is two item heights plus the top and bottom margins. For example, item 48, top 16
     * and bottom 8 give 120. The share board opens before the transition and the progress starts
     * last.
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
     * This matches the "_data" column exactly against the full path. A null cursor counts as
     * absent, and the cursor is closed here.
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
     * The bitmap loads at the item's stored width and height. It is mirrored horizontally when
     * currentView reports its flip flag.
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
            if (isFlip) {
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

                    // The same params object is already set on preView, so scaling it here resizes
                    // preView too. The int *= float assignment truncates: a 201 x 100 bitmap at
                    // scale 1.5 becomes 301 x 150.
                    lp.width *= scale;
                    lp.height *= scale;

                    w = lp.width;
                    h = lp.height;
                }
                preView.onStateChanged(item, true);
            }
        }

        // The outer view takes the bitmap size, scaled when picked from the album. It stays 0 x 0
        // when no bitmap loaded.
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

        // The item is added only once; contains compares with equals.
        if (collageItems != null && !collageItems.contains(item))
            collageItems.add(item);

        // position the view, offset by its padding
        if (!pickFromAlbum || pickFromAlbum) {
            // The offset is the scaled position minus the padding, so the image content lands at
            // dx, dy. For example, dx 100 at scale 2 gives 195. mapVectors applies the view's
            // current matrix but ignores its translation part.
            float[] point = new float[]{item.getDx() * scale
                    - DEFAULT_PADDING, item.getDy() * scale - DEFAULT_PADDING};
            Matrix matrix = newDecorateView.getMatrix();
            matrix.mapVectors(point);
            newDecorateView.setTranslationX(point[0]);
            newDecorateView.setTranslationY(point[1]);
            newDecorateView.setScaleX(item.getScaleX());
            newDecorateView.setScaleY(item.getScaleY());
            newDecorateView.setRotation(item.getRotate());
        }

        return newDecorateView;
    }

    /**
     * Type 12 items are skipped. Items are rescaled only when scale is not 1 and canvasHeight
     * differs from smallestScreenWidthDp.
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
            if (item.getType() == 12)
                continue;

            // Scaling rewrites the CollageItem fields in place, so each extra call with the same
            // list scales the items again. Zero or negative widths and heights are left unscaled.
            // Every reflection entry must be non-null.
            if (scale != 1.0f && canvasHeight != getResources()
                    .getConfiguration().smallestScreenWidthDp) {
                item.setDx(item.getDx() * scale);
                item.setDy(item.getDy() * scale);

                if (item.getHeight() > 0)
                    item.setHeight(Math.round(item.getHeight() * scale));
                item.setTextLineSpacingExtra(item.getTextLineSpacingExtra() * scale);
                item.setTextSize(item.getTextSize() * scale);
                item.setTextStrokeWidth(item.getTextStrokeWidth() * scale);
                if (item.getWidth() > 0)
                    item.setWidth(Math.round(item.getWidth() * scale));

                CollageItem[] reflections = item.getReflections();
                if (reflections != null) {
                    CollageItem reflectionItem;
                    for (int refIndex = 0; refIndex < reflections.length; refIndex++) {
                        reflectionItem = reflections[refIndex];
                        reflectionItem.setDx(reflectionItem.getDx() * scale);
                        reflectionItem.setDy(reflectionItem.getDy() * scale);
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
            // A view is built only when neither the child index nor the id lookup finds it.
            // Otherwise the existing view is updated in place.
            viewIndex = layout.indexOfChild(layout.findViewById(chId));

            chView = layout.findViewById(chId);

            if (viewIndex == -1 && chView == null) {

                // Raising the counter past every restored id keeps createTextItem's
                // getAndIncrement from reusing an id. For example, restoring id 660005 while the
                // counter is at 660001 sets the counter to 660006.
                if (chId >= idCounter.get())
                    idCounter.set(chId + 1);

                // Type 10 builds a text view and type 11 a sticker. Exceptions from sticker
                // creation are printed and not rethrown.
                if (item.getType() == 10)
                    view = createTextItemFor(item);
                else if (item.getType() == 11) {
                    try {
                        view = createStickerItem(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (view != null)
                    layout.addView(view);

                CollageItem[] reflections = item.getReflections();

                if (reflections != null) {
                    for (int j = 0; j < reflections.length; j++) {
                        // Reflections are always built as text views, whatever the parent's type.
                        layout.addView(createTextItemFor(reflections[j]));
                    }
                }
            } else if (scale != 1) {

                DecorateImageView preView;
                RelativeLayout.LayoutParams lp;

                view = (DecorateItemView) chView;

                if (item.getType() == 10) {

                    DecorateTextView mEditText = view.getTextView();

                    if (mEditText != null) {
                        // The size is already scaled and in pixels, so COMPLEX_UNIT_PX keeps
                        // setTextSize from applying display density again.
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

                view.setTranslationX(item.getDx());
                view.setTranslationY(item.getDy());
            }
        }
        if (this instanceof GridCollageActivity && GridCollageActivity.loadFonts() % 100 == 0) {
            arrangeItems(items, layout);
        }
    }

    @Override
    public DecorateItemView createStickerItem(CollageItem element) throws IOException {

        return createScaledStickerItem(element, 1);
    }

    /**
     * Without a fixed size, the width starts as a fraction of the screen width and the height
     * follows from the image at that width. A fixed size is the stored size times scale, rounded;
     * otherwise the computed size is multiplied and truncated. For example, 300 x 200 at scale 1.5
     * gives 450 x 300.
     */
    public DecorateItemView createScaledStickerItem(CollageItem element, float scale) throws IOException {


        DecorateItemView newDecorateView = new DecorateItemView(this, 11, element.isMovable(), element.isEditable());
        newDecorateView.setId(element.getId());
        newDecorateView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        DecorateImageView preView = newDecorateView.getImageView();

        if (preView != null) {

            preView.setFlipFlag(element.isFlip());

            Point screenDimension = new Point();

            getWindowManager().getDefaultDisplay().getSize(screenDimension);

            // initial width is a fraction of the screen width
            int reqWidth = (int) (screenDimension.x * DecorateItemView.DEFAULT_SCALE_STEP);

            // get approximate new height after scaling
            int reqHeight = ImageUtils.getScaledImageHeight(this,
                    element.getImagePath(), element.getImagePathType(), reqWidth);

            int imgPathType = element.getImagePathType();
            // Path type 2 or 3 sets a download path and type 1 an asset path. Any other type sets
            // neither.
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

        // The transform is applied after the image layout params, once the view's size source is
        // final.
        applyItemTransform(newDecorateView, element, scale);

        return newDecorateView;
    }

    /**
     * Each call takes a fresh id from idCounter. When flipped, the default size is halved with
     * truncation (25 becomes 12) and the shadow gets offsets 2, 4, 4, all before the dp to px
     * conversion.
     */
    public DecorateItemView createTextItem(String content) {

        int REQ_DP_W;

        DecorateItemView newDecorateView = new DecorateItemView(this, 10, true,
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
            FontListAdapter mFontHelper = FontListAdapter.getInstance();

            int textSize = res.getInteger(R.integer.decorate_text_default_size);

            float[] shadowData = {0.0f, 0.0f, 0.0f, -1.6777216E7f};

            if (flipped) {
                textSize = (int) (textSize * 0.5);
                shadowData[0] = 2.0f;
                shadowData[1] = 4.0f;
                shadowData[2] = 4.0f;
            }

            REQ_DP_W = ImageUtils.dpToPx(this.getApplicationContext(), (float) textSize);

            final int padding = res
                    .getDimensionPixelSize(R.dimen.collage_padding_outside_size);

            final int prgBarWidth = res.getDimensionPixelSize(R.dimen.decorate_view_btn_width);

            final float reqWidth = REQ_DP_W;
            final int canvasWidth = getDefaultIndex();
            final Integer alpha = 0xff000000;
            Typeface typeFace = null;

            // If FontListAdapter has no instance, the platform default typeface is used instead of
            // the named font.
            if (mFontHelper == null)
                typeFace = Typeface.DEFAULT;
            else
                typeFace = mFontHelper.getTypeface(typeFaceName);


            applyTextStyle(newDecorateView, content, Gravity.CENTER, reqWidth,
                    canvasWidth, 4.0f, alpha, typeFace, false, false, 0f, 1f,
                    new float[]{1.0f, 255.0f, 1.0f}, 0, shadowData, 1.0f, 1);


            // vertical text is fitted into the collage area
            if (decorateTextView.getOrientationType() == 1) {
                // Both sizes take padding off each side and one button width. For example, width
                // 1080, padding 20 and button 60 give 1000. getWidth and getHeight are 0 before
                // collageLayout is laid out, which would make these values negative.
                int reqVertWidth = collageLayout.getWidth() - padding * 2 - prgBarWidth;
                int reqVertHeight = collageLayout.getHeight() - padding * 2 - prgBarWidth;

                fitTextToBounds(newDecorateView, reqVertWidth, reqVertHeight, reqWidth);
            }


            if (collageItems != null) {

                // The element is built from the finished view, so it records the style already
                // applied above.
                CollageItem element = CollageElementUtil.createTextElement(newDecorateView);
                if (element != null) {
                    collageItems.add(element);
                }
            }
        }

        return newDecorateView;
    }

    /**
     * Buttons are placed after the first layout pass, when the view has a real size. The listener
     * removes itself so placement runs once.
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

        final FrameLayout collageLayout = getCollageLayout();
        if (collageLayout == null)
            return;

        // Bitmaps are recycled only if the old view is a child of the collage. The old view must
        // not be drawn or reused afterwards.
        int index = collageLayout.indexOfChild(view);
        if (index != -1) {
            DecorateItemView.recycleViewBitmaps(view);
            collageLayout.removeView(view);
        }

        DecorateItemView newDecorateView = createTextItemFor(item);
        index = collageLayout.indexOfChild(newDecorateView);

        if (index == -1)
            collageLayout.addView(newDecorateView);

        // The text is set after the view is added, so it replaces the content taken from the item.
        newDecorateView.getTextView().setText(content);

        // Selection goes to the new view's id, since the old view was removed.
        getEditController().setElementSelected(newDecorateView.getId(), Boolean.valueOf(true));
    }

}
