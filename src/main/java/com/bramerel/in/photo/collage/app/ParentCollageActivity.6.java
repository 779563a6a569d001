package com.bramerel.in.photo.collage.app;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.ColorChangeListener;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener, SubStickerListView.CellClickListener, GridCell.ImageSelectionListener, CollageActionListener, ActionListener, CollageHandler.OnGestureListener {
    public final static int DEFAULT_PADDING = 5;
    public final static int ID_BASE_OVERLAY_VIEW = 880009;
    public static File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + ParentCollageActivity.folderName);
    public static File filesDir = new File("/data/data/com.bramerel.in.photo.collage/files/");
    public DisplayMetrics displayMetrics;
    public CollageHandler handler;
    public HorizontalScrollView frameScroll;
    public SubStickerListView editorPanel;
    public FrameLayout collageLayout;
    public ArrayList<String> imagePaths;
    public Button alignPanelButton;
    public Button alignLeftButton;
    public Button alignCenterButton;
    public HandlerThread handlerThread;
    public Handler threadHandler;
    public Bundle pendingBundle;
    public GridCell itemChangeListener;
    public int lastTouchY;
    public ColorChangeListener editorState;
    public int activeViewId;
    public ArrayList<String> pendingPaths;
    public ActionBar actionBar;
    public LinearLayout bottomBarLayout;
    public ValueAnimator animator;
    public ColorChangeListener activeTextEditor;
    public RelativeLayout layerToolsLayout;
    public String callingPackage;
    public HorizontalScrollView scrollView;
    public Toolbar toolbar;
    public LinearLayout listContainer;
    public ImageView[] colorIcons;
    public LinearLayout previewLayout;
    public ImageView[] bottomImageViews;
    public LinearLayout bottomBar4;
    public Button bottomButton;
    public LinearLayout gridLayout;
    public DragView dragView;
    public ImageView alignLeftView;
    public ImageView alignMiddleView;
    public ImageView alignRightView;
    public ImageView alignVhView;
    public final String className = getClass().getSimpleName();
    public boolean isDraft = false;
    public int currentMode = -1; // To know what is current mode
    public boolean isTemplate = false;
    public boolean inProgress = false;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public int currentIndex = 0;
    public boolean isLocked = false;
    /**
     * Ids for new sticker views start at 660001 and increase by one per sticker. The same counter
     * is handed out through getIdGenerator.
     */
    public AtomicInteger idCounter = new AtomicInteger(660001);
    public boolean isBusy = false;
    /**
     * -1 as an ARGB int is 0xFFFFFFFF, opaque white.
     */
    public int[] colors = {-1, Color.BLACK};
    public int mode = 1;
    public int selectedPosition = -1;
    public boolean dirty = false;
    public DecorateItemView[] textViews = null;
    public boolean flipped = false;
    public GridCollageImageView[] gridImages = null;
    public boolean changed = false;
    public long lastTime = 0L;
    public int counter = 0;
    public int lastSelected = -1;
    public int layoutIndex = 0;
    public String[] imagePaths2 = null;
    public int firstIndex = -1;
    public int secondIndex = -1;
    public boolean hasChanges = false;
    public Toast toast = null;
    public int lastStep = 0;
    public int lastColorIndex = 0;
    public boolean isAutoSave = true;
    public ArrayList<CollageItem> collageItems = new ArrayList<>();


    private void addStickerFromIntent(Intent data) {
        if (data != null) {
            // At most 15 stickers are allowed. At the limit the intent is ignored and a toast
            // shows the cap.
            if (getEditController().getStickerCount() >= 15) {
                Toast.makeText(this, getString(R.string.sticker_number_exceed, 15), Toast.LENGTH_SHORT).show();
            } else {
                DecorateItemView sticker = null;
                Bundle bundle = data.getExtras();

                if (bundle != null && !bundle.isEmpty()) {
                    String imagePath = bundle.getString("imagePath", "");

                    int type = bundle.getInt("pathType");

                    // A missing "pathType" reads as 0, so an intent without a type or path adds
                    // nothing.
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


                            // Guards against adding a view that is already a child of the layout,
                            // which addView rejects.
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

    private void handleTabClick(View v, int index) {
        switch (index) {
            case 1:
                setMainMenuVisible(false);

                if (!inProgress && imagePaths2 != null) {
                    mode = 1;

                    // Tapping an already selected tab closes all panels and returns before
                    // refreshLayout.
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
                setMainMenuVisible(false);
                break;

            case 3:
                setMainMenuVisible(false);
                if (!inProgress) {
                    initCollageMenu();
                    openDecorateTextEditor();
                }

                break;

            case 4:
                setMainMenuVisible(false);

                if (!inProgress) {
                    if (v.isSelected()) {
                        setAlignSelection(false, false, false);
                        setPanelVisibility(View.GONE, View.GONE, View.GONE);
                    } else {
                        setAlignSelection(false, false, true);
                        setPanelVisibility(View.GONE, View.GONE, View.VISIBLE);

                        if (frameScroll != null) {
                            // The sticker list is built and added only on the first open; later
                            // opens reuse the existing child.
                            if (frameScroll.getChildCount() == 0) {
                                editorPanel = getPreviewLoader();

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
     * Cell state is saved per index next to the path arrays. Before the grid exists, the bundle
     * kept from the last restore is written back, so that data survives another recreation.
     */
    public void saveState(Bundle outState) {
        if (imagePaths2 != null && gridImages != null) {
            for (int i = 0; i < imagePaths2.length; i++) {
                if (gridImages[i] != null) {
                    gridImages[i].saveState(outState, i);
                }
            }
            outState.putStringArrayList("originalreturnid", imagePaths);
            outState.putStringArray("returnid", imagePaths2);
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
     * Returns null when the item view has no text view. An item is recorded in collageItems only
     * once, and never when it is temporary.
     */
    public DecorateItemView createItemView(CollageItem item, float scaleFactor) {
        DecorateItemView itemView = new DecorateItemView(this, 10, item.isKeepProportion(), item.isShowButtons());
        itemView.setId(item.getId());
        itemView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        final DecorateTextView textView = itemView.getTextView();

        if (textView != null) {
            String typefaceName = item.getTypefaceName();
            itemView.setTypefaceName(typefaceName);

            Typeface typeface = item.getTypeface() != null ? item.getTypeface() : FontListAdapter.getInstance().getTypeface(typefaceName);

            int padding = getResources().getDimensionPixelSize(R.dimen.collage_padding_outside_size);
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);

            applyTextStyle(itemView, item.getTextStyle(), item.isBold(), item.isVerticalText(), item.isItalic(), item.isUnderline(),
                    item.isStrikeThrough(), typeface, item.hasShadow(),
                    item.getTextSize(), item.getTextColor(), item.getBackgroundColor(), item.getShadowType(),
                    item.getShadowRadius(), item.getLetterSpacing(), scaleFactor, item.getText());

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
                // Available box is the layout size minus padding on both sides and one button
                // width. For example, 1080 - 2*20 - 60 = 980 px wide.
                fitTextToBoundsScaled(itemView, collageLayout.getWidth() - 2 * padding - buttonWidth,
                        collageLayout.getHeight() - 2 * padding - buttonWidth, item.isVerticalText(), scaleFactor);
            }

            applyItemTransform(itemView, item, scaleFactor);

            return itemView;
        } else {
            return null;
        }
    }

    /**
     * Arguments apply in order to the list, the preview and the grid layouts.
     */
    private void setBottomPanelVisibility(int a, int b, int c) {
        listContainer.setVisibility(a);
        previewLayout.setVisibility(b);
        gridLayout.setVisibility(c);
    }


    /**
     * Does nothing when no text item is selected. Mode 4 also writes the changed background back
     * into the item list.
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


    public void swapImageIndices(int oldIndex, int newIndex) {
        if (!(oldIndex == -1 || newIndex == -1 || oldIndex == newIndex)) {
            // Paths are swapped first, so swapImages receives each index's new path. A -1 index or
            // equal indices do nothing.
            String str = imagePaths2[oldIndex];

            imagePaths2[oldIndex] = imagePaths2[newIndex];

            imagePaths2[newIndex] = str;

            swapImages(true, oldIndex, newIndex, imagePaths2[oldIndex], imagePaths2[newIndex]);
        }
    }

    public void removeStaleItems(ArrayList<CollageItem> items) {
        if (items != null && !items.isEmpty()) {
            int i = items.size();

            // Walks backwards so that removing an element never shifts an unvisited one into the
            // slot just checked. Every item of type 12 is removed in place, and a null or empty
            // list is left alone.
            while (--i >= 0) {
                CollageItem item = items.get(i);

                if (item.getType() == 12) {
                    items.remove(i);
                }
            }
        }
    }

    /**
     * Returns null for an empty argument, for type 3, and for unknown types. Type 1 lists an asset
     * folder in sorted order, with each name prefixed by the folder, e.g. "stickers" and "a.png"
     * give "stickers/a.png".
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

    /**
     * Returns the position in the list, not the view id. It returns -1 when nothing is selected or
     * the list is empty.
     */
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

    private void saveImageWithPrefs(int resolution, int savePathId) {
        // Selection is cleared before the collage is rendered to a file.
        final int selectedId = findSelectedViewId(collageItems);

        getEditController().setElementSelected(selectedId, false);

        ArrayList<CollageItem> items = getItems();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                CollageItem item = items.get(i);

                // The nested checks reduce to one rule: prepareForSave runs only for items that
                // are not wrap-content and have a null typeface name.
                if (item.isWrapContent() || item.getTypefaceName() == null) {
                    if (!item.isWrapContent()) {
                        item.prepareForSave();
                    }
                }
            }
        }

        int size = imagePaths2.length;
        itemChangeListener.setSelection(getTemplateIndex());

        pendingPaths = new ArrayList<>();
        Configuration conf = new Configuration(getApplicationContext().getResources().getConfiguration());
        conf.setLocale(Locale.ENGLISH);
        getApplicationContext().createConfigurationContext(conf);

        if (this instanceof GridCollageActivity
                && (isMosaicMode() || isFreeMode() || isFilterMode() || isCropMode())
                && !isMosaicMode() && !isCropMode() && !isFreeMode()) {
            prepareFilterSave();
        }

        int selected = lastSelected;

        // The chosen resolution and path id are stored before the background save starts, so they
        // persist even if the save fails.
        SharedPreferences.Editor editor = getSharedPreferences("SHARE_PREF", 0).edit();

        editor.putInt("PREFER_PICTURE_RESOLUTION", resolution);

        editor.putInt("PREFER_PICTURE_PATH", savePathId);

        editor.apply();

        // The thread is created once and reused by later saves. Its Handler is built only after
        // start(), because a thread's looper exists only once it is running.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("Saving");
            handlerThread.start();
        }
        beginSave();

        if (threadHandler == null) {
            threadHandler = new Handler(handlerThread.getLooper());
        }

        // Rendering and writing the file run on the "Saving" thread. The UI handler gets message 3
        // on success or 7 when no path comes back, and then message 1 in both cases.
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                String tempFile = getSaveFileName(ParentCollageActivity.this);
                // Without a stored name, the fallback is "PCOLLAGE_" plus the time as
                // HHmmss_MMdd_yyyy, so 09:05:07 begins the suffix with "090507".
                if (tempFile == null) {
                    StringBuilder builder = StringUtils.newBuilder("PCOLLAGE_");
                    builder.append(new SimpleDateFormat("HHmmss_MMdd_yyyy", Locale.getDefault()).format(new Date()));
                    tempFile = builder.toString();
                }
                // Internal saves go to the app files folder and are not added to the gallery.
                // Otherwise the image goes to the public Pictures subfolder.
                File filePath = isSaveInternal(ParentCollageActivity.this) ? filesDir : picturesDir;
                boolean toGallery = !isSaveInternal(ParentCollageActivity.this);
                String pathName = saveImage(getCollageContainer(ParentCollageActivity.this),
                        tempFile, filePath, resolution,
                        ".jpg", Bitmap.CompressFormat.JPEG, getTempFiles(ParentCollageActivity.this),
                        toGallery);
                new StringBuilder().append("pathName = ");
                final boolean draft = isTemplate;
                getLastSelectedIndex(ParentCollageActivity.this);
                final boolean temp = flipped;
                if (pathName != null) {
                    dirty = false;
                    isSaveInternal(ParentCollageActivity.this);
                    if ((isTemplate && currentMode == 1 && getLastSelectedIndex(ParentCollageActivity.this) != -1) ||
                            (flipped && getLastIndex(ParentCollageActivity.this) != -1)) {
                        int index = 0;
                        if (isTemplate) {
                            index = getLastSelectedIndex(ParentCollageActivity.this);
                        } else {
                            index = getLastIndex(ParentCollageActivity.this);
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
     * An existing panel is reused unless needsRebuild reports a change in item count or mode. A
     * newly built panel is returned but not stored in these fields here. Any mode other than 3 or
     * 4 returns null.
     */
    public ColorChangeListener getOrCreatePanel(int mode) {
        switch (mode) {
            case 3:
                activeViewId = colors.length;
                if (activeTextEditor != null && !activeTextEditor.needsRebuild(activeViewId, mode)) {
                    activeTextEditor.updateActivity();
                    return activeTextEditor;
                }
                return new ColorChangeListener(this, activeViewId, 3, 0, this);

            case 4:
                // Item count for mode 4, e.g. with 2 colors and 8 background colors it is 2 + 1 +
                // 8 = 11.
                lastTouchY = colors.length + 1 + decorateTextForBackgroundColor.length;
                if (editorState != null && !editorState.needsRebuild(lastTouchY, mode)) {
                    editorState.updateActivity();
                    return editorState;
                }
                return new ColorChangeListener(this, lastTouchY, 4, 1, this);
            default:
                return null;
        }

    }

    // Surrogate pairs and other symbols cover emoji.
    private boolean containsSpecialCharacter(String value) {
        char[] charsArray = value.toCharArray();
        boolean isExist;
        for (int i = 0; i < charsArray.length; i++) {
            int charType = Character.getType(charsArray[i]);
            // Returns on the first match. Characters outside the basic plane are caught through
            // their surrogate halves, and an empty string gives false.
            if (charType == Character.SURROGATE || charType == Character.OTHER_SYMBOL) {
                isExist = true;
                return isExist;
            }
        }
        return false;
    }

    public void setAlignSelection(boolean align, boolean drag, boolean panel) {
        alignPanelButton.setSelected(align);
        alignLeftButton.setSelected(drag);
        alignCenterButton.setSelected(panel);
    }

    /**
     * Runs only when the intent has no path list yet. It tries the data URI first, then
     * EXTRA_STREAM. A file URI gives its path directly; other URIs go through ImageUtils. When no
     * path is found, the intent is left unchanged.
     */
    private void recoverPathFromIntent(Intent intent) {
        if (!intent.hasExtra("CollageStringPathArray")) {
            ArrayList<String> imagePaths = null;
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
                    if (imagePaths == null) {
                        imagePaths = new ArrayList<>();
                    }
                    imagePaths.add(realPath);
                    // The resolved path is stored back as a one-item list, so later reads of the
                    // intent find it under the usual key.
                    intent.putStringArrayListExtra("CollageStringPathArray", imagePaths);
                }
            }
        }
    }

    public void scrollToPanel(final GridCell panel, final HorizontalScrollView view) {
        final int xOffset = (getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_selected_w) / 2);
        Handler handler = new Handler();
        // The first attempt is delayed 150 ms, giving the panel time to be laid out before its
        // child position is read.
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
                // Target scroll is twice the child position minus half the screen width. For
                // example, posX 300 on a 1080 px screen gives 600 - 540 = 60.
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

                // Subtracting half the screen width puts the child at screen centre. For example,
                // posX 700 on a 1080 px screen gives 160.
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

    public void setAlignViewStates(boolean a, boolean b, boolean c, boolean d) {
        alignLeftView.setSelected(a);
        alignMiddleView.setSelected(b);
        alignRightView.setSelected(c);
        alignVhView.setSelected(d);
    }


    /**
     * Type 1 loads from assets; types 2 and 3 load from a download path. The image width is the
     * display width times DEFAULT_SCALE_STEP, and the height is scaled from the image for that
     * width. Each call also appends a new element to collageItems.
     */
    public DecorateItemView createPathItem(String assetPath, int type) throws IOException {

        DecorateItemView itemView = new DecorateItemView(this, 11, true, true);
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

            final int FULL_WIDTH = (int) (point.x * DecorateItemView.DEFAULT_SCALE_STEP);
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
     * Position is 1-based here, while the stored selection index is 0-based. Edit buttons are
     * removed before the item is moved.
     */
    public void applyPageSelection(int mode, int position, int pageId) {
        this.mode = mode;
        DecorateItemView.removeEditButtons(getCollageLayout());

        setSelectedIndex(position - 1);

        moveItem(mode, position);
    }


    /**
     * Returns null when no item has this id.
     */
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

    public void bringItemsToFront(ArrayList<CollageItem> items, FrameLayout layout) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                View view = layout.findViewById(items.get(i).getId());

                if (view != null) {
                    // Removing and re-adding a view moves it to the end of the child list, where
                    // it is drawn last. After the loop the items stack in list order, so the last
                    // item found ends up on top. Ids with no matching view are skipped.
                    layout.removeView(view);

                    layout.addView(view);
                }
            }
        }
    }

    public void flipImageAt(int index, String currentImagePath) {
        final int selectedId = findSelectedViewId(getItems());

        final CollageItem element = findItemById(selectedId);
        boolean textView = isOverThousand(index);
        if (textView) {
            int textId = indexOfCollageItem(index);

            if (textId != -1) {
                TaggedBitmapDrawable drawable = (TaggedBitmapDrawable) textViews[textId].getImageView().getDrawable();

                if (element != null && element.isFlipped()) {

                    Matrix matrix = new Matrix();
                    // A scale of (-1, 1) mirrors horizontally. createBitmap returns a bitmap of
                    // the same size.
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

        } else {
            gridImages[index].getDrawable();
        }

        if (gridImages[index] == null || !gridImages[index].getFlipFlag()) {
            Bitmap bitmap = gridImages[index].getDrawable().getBitmap();
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            gridImages[index].setBitmapWithDrawable(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), gridImages[index].getDrawable(), false);
        }
    }

    @Override
    public AtomicInteger getIdGenerator() {
        return idCounter;
    }

    /**
     * Returns -1 when no item has this id or the list is empty.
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

}
