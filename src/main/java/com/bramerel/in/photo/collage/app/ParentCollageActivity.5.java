package com.bramerel.in.photo.collage.app;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dd.CircularProgressButton;
import com.bramerel.in.photo.arcmenu.ArcMenu;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.ColorChangeListener;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.EffectAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.TextStyleManager;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import java.util.ArrayList;

/**
 * Base activity for the collage editing screens. It holds the view references and editing state
 * shared by its subclasses. Subclasses supply the layout id, the content layout and the text
 * items.
 */
public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener,
                                                                                  CollageHandler.OnCellClickListener,
                                                                                  GridCell.OnImageSelectionListener,
                                                                                  CollageActionListener,
                                                                                  ActionListener,
                                                                                  SubStickerListView.OnGestureListener {

    public final String className = getClass().getSimpleName();
    public boolean changed = false;
    public int currentMode = -1;
    public boolean isDraft = false;
    public boolean inProgress = false;
    public ColorChangeListener activeTextEditor;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public ArrayList<String> imagePaths;
    public Bitmap previewBitmap;
    public int currentIndex = 0;
    public boolean isLocked = false;
    public boolean isBusy = false;
    public GridCell itemChangeListener;
    public HorizontalScrollView frameScroll;
    public EffectAdapter effectAdapter;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public ArcMenu arcMenu;
    public LinearLayout bottomPanel;
    public LinearLayout bottomPanel2;
    public HorizontalScrollView scrollView;
    public LinearLayout listContainer;
    public ListView fontListView;
    public LinearLayout previewLayout;
    public ImageView[] colorIcons;
    public SeekBar alphaSeekBar;
    public SeekBar seekbar2;
    public LinearLayout gridLayout;
    public SeekBar seekbar3;
    public GridView filterGrid;
    public static LinearLayout bottomBar2;
    public static LinearLayout bottomBar3;
    public LinearLayout bottomBar4;
    public ImageView[] bottomImageViews;
    /**
     * -1 is 0xFFFFFFFF, opaque white as an ARGB int.
     */
    public int[] colors = {-1, Color.BLACK};
    public int mode = 1;
    public int activeIndex = -1;
    public boolean dirty = false;
    public DecorateItemView[] textViews = null;
    public boolean flipped = false;
    public GridCollageImageView[] gridImages = null;
    public String[] imagePaths2 = null;
    public int alphaState = 0;
    public Toast toast = null;
    public int lastStep = 0;
    public int lastColorIndex = 0;
    /**
     * Starts at 1. releaseViews sets it to 0.
     */
    public int maxCount = 1;
    public int spanCount = 1;
    public int layoutIndex;
    public CollageElementUtil collageUtils = null;
    public ArrayList<CollageItem> collageItems = new ArrayList<>();
    public FrameLayout collageLayout;
    public RelativeLayout mainLayoutPanel;
    public RelativeLayout mainTextPanel;
    public RelativeLayout mainStickerPanel;

    public Typeface currentTypeface;

    public LinearLayout alignLayout;
    public ImageView alignLeftView;
    public ImageView alignMiddleView;
    public ImageView alignRightView;
    public ImageView alignVhView;

    public RelativeLayout editTextBtn;
    public RelativeLayout contentLayout;
    public RelativeLayout colorButtonLayout;
    public RelativeLayout bgButtonLayout;
    public RelativeLayout effectPanelLayout;
    public DragView dragView;
    public View overlayView;
    public Button alignPanelButton;
    public Button alignLeftButton;
    public Button alignCenterButton;
    public Button actionButton;
    public TextView titleText;
    public ImageButton imageButton;
    public ValueAnimator valueAnimator;
    public TextView saveHint;
    public ImageView saveIcon;
    public CircularProgressButton saveProgressButton;
    public ImageView resultImageView;
    public RelativeLayout editControlLayout;
    public boolean isSaved = false;

    /**
     * A view that, like the toolbar and the bottom layout, clears the current selection when clicked.
     */
    public static class ClearSelectionView extends View {
        /**
         * The same listener is set on this view, the toolbar and the bottom layout, so a tap on
         * any of them clears the selection. The activity's content view must already contain
         * R.id.toolbar and R.id.bottom_layout, or findViewById returns null and this constructor
         * throws.
         */
        public ClearSelectionView(ParentCollageActivity activity) {
            super(activity);
            View.OnClickListener clearListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselection is posted to the next pass of the message loop, so it runs after
                    // the current click has finished dispatching.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The context is the activity passed to the constructor, so the cast
                            // matches what super(activity) stored.
                            ParentCollageActivity context = (ParentCollageActivity) ClearSelectionView.this.getContext();
                            if (context != null) {
                                context.getEditController().deselectAll();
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
     * Returns the first item whose view is in the hierarchy and selected. It returns null when the
     * list is empty or no view is selected.
     */
    public CollageItem getSelectedItem() {
        ArrayList<CollageItem> items = getItems();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                View view = findViewById(items.get(i).getViewId());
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
     * Calls initCollageUtils on every access before returning the field.
     */
    public CollageElementUtil getEditController() {
        initCollageUtils();
        return collageUtils;
    }

    /**
     * Applies edited text from the "after" extra. Empty text is ignored, so a text item is never
     * cleared to blank. A "viewId" of -1, or a missing one, targets the selected text view instead
     * of a specific one.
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
                // The shared text style state is reset before the view is fitted to its new text.
                TextStyleManager.reset();
                CollageItem item = findItemByViewId(viewId);
                CollageItem[] linkedItems = null;
                if (item != null) {
                    linkedItems = item.getLinkedItems();
                    int width = collageLayout.getWidth();
                    // The available space excludes padding on both sides and one button width. For
                    // example, a 1080 px wide layout with 16 px padding and a 40 px button leaves
                    // 1080 - 32 - 40 = 1008 px.
                    int doublePadding = outsidePadding * 2;
                    fitTextView(textView, width - doublePadding - buttonWidth,
                            collageLayout.getHeight() - doublePadding - buttonWidth, item.getLayoutScale());
                }
                // Hooked to layout after the text changes, so its size is read once the view has
                // been measured again.
                attachOnLayout(textView);
                // The stored item at this view's index is brought in line with the edited view.
                CollageElementUtil.addOrUpdateItem(textView, getItems(), getItemIndex(viewId));
                // items linked to the edited one show the same text
                if (linkedItems != null) {
                    for (int i = 0; i < linkedItems.length; i++) {
                        // Linked items get the same text but are not refitted.
                        int linkedId = linkedItems[i].getViewId();
                        ((DecorateItemView) getCollageLayout().findViewById(linkedId)).getTextView().setText(afterText);
                    }
                }
            }
        } else {
            getSelectedTextView().getTextView().setText(afterText);
        }
    }

    /**
     * Tips come from the "tipsData" preferences. Tips 0 and 1 are queued only while the collage
     * tips flag is on (default true) and each has been opened fewer than 3 times.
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
     * Stores the index and then notifies the current listener, if one is set.
     */
    public void setSelectedIndex(int index) {
        this.activeIndex = index;
        if (this.itemChangeListener != null) {
            this.itemChangeListener.onItemChanged();
        }
    }

    /**
     * Stores the colour index and then notifies the active text editor, if one is set.
     */
    public void setColorIndex(int index) {
        this.lastColorIndex = index;
        if (this.activeTextEditor != null) {
            this.activeTextEditor.onColorChanged();
        }
    }

    /**
     * Any state other than 2 resets every grid image to full opacity.
     */
    public void setAlphaState(int state) {
        this.alphaState = state;
        //clear alpha attr
        if (alphaState != 2 && imagePaths2 != null && gridImages != null) {
            // The loop is bounded by imagePaths2, so gridImages must have at least that many
            // entries.
            for (int i = 0; i < imagePaths2.length; i++) {
                if (gridImages[i] != null) {
                    gridImages[i].setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Tabs are checked in a fixed priority (font, then colour, then background). The result is -1
     * when none is selected.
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

    public DecorateItemView getSelectedTextView() {
        ArrayList<CollageItem> items = getItems();
        if (items != null)
            return getActiveTextView(items);
        return null;

    }

    public int getAlphaState() {
        return alphaState;
    }

    /**
     * INVISIBLE keeps the menu's space in the layout, so the views around it do not shift.
     * bottomBar3 is set only in initViews.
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
     * Must run after the content view is set, since every lookup here assumes the ids exist.
     */
    public void initViews() {
        currentTypeface = Typeface.createFromAsset(this.getAssets(), "gotham-medium.otf");

        overlayView = findViewById(R.id.includeSubLayout);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsSubLayoutTems);
        scrollView.setVisibility(View.VISIBLE);

        // bottomBar2 and bottomBar3 are static, so the activity that most recently called
        // initViews owns them.
        bottomBar2 = (LinearLayout) findViewById(R.id.includeSubText);
        listContainer = (LinearLayout) findViewById(R.id.includeSubTextFont);
        fontListView = (ListView) findViewById(R.id.lvSubTextFont);
        fontListView.setOnItemClickListener(fontItemClickListener);
        loadFonts();
        previewLayout = (LinearLayout) findViewById(R.id.includeSubTextColor);
        // Thirteen slots, one for each colour id below. Slot 0 starts out marked as selected.
        colorIcons = new ImageView[13];
        colorIcons[0] = (ImageView) findViewById(R.id.ivSubTextChooseColor0);
        colorIcons[1] = (ImageView) findViewById(R.id.ivSubTextChooseColor1);
        colorIcons[2] = (ImageView) findViewById(R.id.ivSubTextChooseColor2);
        colorIcons[3] = (ImageView) findViewById(R.id.ivSubTextChooseColor3);
        colorIcons[4] = (ImageView) findViewById(R.id.ivSubTextChooseColor4);
        colorIcons[5] = (ImageView) findViewById(R.id.ivSubTextChooseColor5);
        colorIcons[6] = (ImageView) findViewById(R.id.ivSubTextChooseColor6);
        colorIcons[7] = (ImageView) findViewById(R.id.ivSubTextChooseColor7);
        colorIcons[8] = (ImageView) findViewById(R.id.ivSubTextChooseColor8);
        colorIcons[9] = (ImageView) findViewById(R.id.ivSubTextChooseColor9);
        colorIcons[10] = (ImageView) findViewById(R.id.ivSubTextChooseColor10);
        colorIcons[11] = (ImageView) findViewById(R.id.ivSubTextChooseColor11);
        colorIcons[12] = (ImageView) findViewById(R.id.ivSubTextChooseColor12);
        for (int i = 0; i < colorIcons.length; i++) {
            colorIcons[i].setOnClickListener(colorClickListener);
        }
        colorIcons[0].setImageResource(R.drawable.pc_text_color_fgselected);
        alphaSeekBar = (SeekBar) findViewById(R.id.sbSubTextColorAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(alphaSeekListener);
        seekbar2 = (SeekBar) findViewById(R.id.sbSubTextColorShadow);
        seekbar2.setOnSeekBarChangeListener(sizeSeekListener);
        gridLayout = (LinearLayout) findViewById(R.id.includeSubTextBg);
        seekbar3 = (SeekBar) findViewById(R.id.sbSubTextBgAlpha);
        seekbar3.setOnSeekBarChangeListener(alphaSeekListener);
        // Nine background choices. Slot 0 starts selected, with the selected background and
        // padding.
        bottomImageViews = new ImageView[9];
        bottomImageViews[0] = (ImageView) findViewById(R.id.ivSubTextChooseBg0);
        bottomImageViews[1] = (ImageView) findViewById(R.id.ivSubTextChooseBg1);
        bottomImageViews[2] = (ImageView) findViewById(R.id.ivSubTextChooseBg2);
        bottomImageViews[3] = (ImageView) findViewById(R.id.ivSubTextChooseBg3);
        bottomImageViews[4] = (ImageView) findViewById(R.id.ivSubTextChooseBg4);
        bottomImageViews[5] = (ImageView) findViewById(R.id.ivSubTextChooseBg5);
        bottomImageViews[6] = (ImageView) findViewById(R.id.ivSubTextChooseBg6);
        bottomImageViews[7] = (ImageView) findViewById(R.id.ivSubTextChooseBg7);
        bottomImageViews[8] = (ImageView) findViewById(R.id.ivSubTextChooseBg8);

        for (int i = 0; i < bottomImageViews.length; i++) {
            bottomImageViews[i].setOnClickListener(styleClickListener);
        }

        bottomImageViews[0].setBackgroundResource(R.drawable.pc_text_bg_selected);
        int p = getResources().getDimensionPixelSize(R.dimen.sub_text_bg_p);
        bottomImageViews[0].setPadding(p, p, p, p);


        bottomBar4 = (LinearLayout) findViewById(R.id.includeSubSticker);
        filterGrid = (GridView) findViewById(R.id.gvSubSticker);

        alignLayout = (LinearLayout) findViewById(R.id.layoutSubTextAlign);
        alignLayout.setVisibility(View.GONE);
        alignLeftView = (ImageView) findViewById(R.id.ivSubTextAlignLeft);
        alignLeftView.setOnClickListener(toolClickListener);
        alignMiddleView = (ImageView) findViewById(R.id.ivSubTextAlignMiddle);
        alignMiddleView.setOnClickListener(toolClickListener);
        alignRightView = (ImageView) findViewById(R.id.ivSubTextAlignRight);
        alignRightView.setOnClickListener(toolClickListener);
        alignVhView = (ImageView) findViewById(R.id.ivSubTextAlignVH);
        alignVhView.setOnClickListener(toolClickListener);
        bottomPanel = (LinearLayout) findViewById(R.id.includeSubTextMix);
        bottomPanel.setVisibility(View.GONE);
        editTextBtn = (RelativeLayout) findViewById(R.id.layoutSubTextKeyboard);
        editTextBtn.setOnClickListener(toolClickListener);
        editTextBtn.setSelected(false);
        contentLayout = (RelativeLayout) findViewById(R.id.layoutSubTextFont);
        contentLayout.setOnClickListener(toolClickListener);
        contentLayout.setSelected(false);
        colorButtonLayout = (RelativeLayout) findViewById(R.id.layoutSubTextColor);
        colorButtonLayout.setOnClickListener(toolClickListener);
        colorButtonLayout.setSelected(false);
        bgButtonLayout = (RelativeLayout) findViewById(R.id.layoutSubTextBg);
        bgButtonLayout.setOnClickListener(toolClickListener);
        bgButtonLayout.setSelected(false);
        effectPanelLayout = (RelativeLayout) findViewById(R.id.layoutSubTextHide);
        effectPanelLayout.setOnClickListener(toolClickListener);

        bottomPanel2 = (LinearLayout) findViewById(R.id.includeSubStickerMix);
        bottomPanel2.setVisibility(View.GONE);
        frameScroll = (HorizontalScrollView) findViewById(R.id.hsSubStickerMenu);
        // Any children declared in the layout are removed here.
        frameScroll.removeAllViews();

        bottomBar3 = (LinearLayout) findViewById(R.id.layoutMainMenu);

        mainLayoutPanel = (RelativeLayout) findViewById(R.id.layoutMainLayout);
        mainLayoutPanel.setOnClickListener(this);

        mainTextPanel = (RelativeLayout) findViewById(R.id.layoutMainText);
        mainTextPanel.setOnClickListener(this);

        mainStickerPanel = (RelativeLayout) findViewById(R.id.layoutMainSticker);
        mainStickerPanel.setOnClickListener(this);

        alignPanelButton = (Button) findViewById(R.id.btnMainLayout);
        alignPanelButton.setOnClickListener(this);
        alignPanelButton.setSelected(false);

        alignLeftButton = (Button) findViewById(R.id.btnMainText);
        alignLeftButton.setOnClickListener(this);
        alignLeftButton.setSelected(false);

        alignCenterButton = (Button) findViewById(R.id.btnMainSticker);
        alignCenterButton.setOnClickListener(this);
        alignCenterButton.setSelected(false);

        // getCollageLayout and the text handling depend on this field, so it must be set before
        // they are used.
        collageLayout = getContentLayout();

        dragView = (DragView) findViewById(R.id.dragview);
        saveHint = (TextView) findViewById(R.id.save_hint);
        saveIcon = (ImageView) findViewById(R.id.save_icon);
        saveProgressButton = (CircularProgressButton) findViewById(R.id.circularButton);
        resultImageView = (ImageView) findViewById(R.id.image_resultview);
        editControlLayout = (RelativeLayout) findViewById(R.id.collage_edit_control_layout);
    }

    /**
     * Requires a non-empty "after" extra. A null intent, empty extras or empty text leave the
     * collage unchanged.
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
        // Adding a child that is already present would throw, so the view is added only when this
        // layout does not hold it yet.
        if (getCollageLayout().indexOfChild(textViews) == -1) {
            getCollageLayout().addView(textViews);
        }


        CollageElementUtil controller = getEditController();
        // The element's selected flag follows flipped.
        if (flipped) {
            controller.setElementSelected(textViews.getId(), true);
        }
        else {
            controller.setElementSelected(textViews.getId(), false);
        }
        if (flipped) {

            // posX and posY default to 0 when absent. mapVectors applies the view's rotation and
            // scale but not its translation, so the offset follows the view's own frame. For
            // example, with a 90 degree rotation, (10, 0) becomes (0, 10) before it is added.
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
     * Hides all three sub-panels and clears the tab states. It returns true only when at least one
     * panel was visible, so the caller can tell whether anything changed.
     */
    public boolean hideSubPanels() {

        boolean aboutHide = false;
        if (overlayView.getVisibility() == View.VISIBLE ||
            bottomBar2.getVisibility() == View.VISIBLE ||
            bottomBar4.getVisibility() == View.VISIBLE) {


            setSubPanelsVisibility(View.GONE, View.GONE, View.GONE);
            setTabStates(false, false, false);
            aboutHide = true;

        }
        return aboutHide;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Recycles the bitmaps in grid and text views, drops the arrays and removes all items.
     * maxCount ends at 0, not its initial 1.
     */
    public void releaseViews() {
        if (gridImages != null) {
            for (int i = 0; i < gridImages.length; i++) {
                ImageUtils.recycleImageViewBitmap(gridImages[i]);
            }
            gridImages = null;
        }
        if (textViews != null) {
            for (DecorateItemView textView : textViews) {
                if (textView != null) {
                    ImageUtils.recycleImageViewBitmap(textView.getImageView());
                }
            }
            textViews = null;
        }
        if (imagePaths2 != null) {
            imagePaths2 = null;
        }
        removeAllItems();
        lastColorIndex = lastStep = maxCount = 0;
    }

    /**
     * Stable partition: items of type 12 stay in front and all other items move to the end. Both
     * groups keep their relative order. For example, types [12, 5, 12, 7] become [12, 12, 5, 7].
     */
    public void sortItemsByType(ArrayList<CollageItem> collageItems) {
        if (collageItems == null || collageItems.isEmpty()) {
            return;
        }
        // items whose type is not 12 move to the end, keeping their order
        ArrayList<CollageItem> removedItemList = new ArrayList<>();
        // The walk runs backwards so that removals never shift indices still to be visited.
        // Inserting at position 0 undoes the reversal and restores the original order.
        for (int i = collageItems.size() - 1; i >= 0; i--) {
            CollageItem item = collageItems.get(i);
            if (item.getType() != 12) {
                collageItems.remove(item);
                removedItemList.add(0, item);
            }
        }

        for (int i = 0; i < removedItemList.size(); i++) {
            collageItems.add(removedItemList.get(i));
        }

    }
}
