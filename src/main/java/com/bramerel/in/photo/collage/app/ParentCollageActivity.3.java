package com.bramerel.in.photo.collage.app;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import com.bramerel.in.photo.collage.BitmapCache;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.ColorChangeListener;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.EffectAdapter;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.PanelHolder;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.RateHelper;
import com.bramerel.in.photo.collage.ShareImage;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import com.umeng.socialize.UMShareAPI;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener, SubStickerListView.CellClickListener, GridCell.ImageSelectionListener, CollageActionListener, ActionListener, CollageHandler.OnGestureListener {

    public static final Integer ARC_VIEW_ID = 880002;

    public static final Integer ID_SECOND_VIEW = 880003;

    public final String className = this.getClass().getSimpleName();

    public boolean changed = false;

    public boolean isDraft = false;

    public boolean hasResult = false;

    public ArrayList<Integer> selectedIds = new ArrayList<>();


    /**
     * Starts well below the fixed 88000x overlay ids.
     */
    public AtomicInteger idCounter = new AtomicInteger(660001);


    public boolean isBusy = false;

    public int[] colors = new int[]{Color.WHITE, Color.BLACK};

    public int mode = 1;

    public int activeIndex = -1;

    public ValueAnimator animator;


    public boolean dirty = false;
    public boolean isVisible = true;

    public GridCollageImageView[] gridImages = null;
    public Toolbar toolbar;
    public int dayOfMonth = 0;
    public long debugTime = 0;
    public int photoCount = 0;
    public int pendingIndex = -1;
    public ActionBar actionBar;
    public RelativeLayout contentLayout;

    public RelativeLayout bgButtonLayout;

    public RelativeLayout colorButtonLayout;

    public TextView saveHint;

    public LinearLayout bottomBar4;

    public RelativeLayout cropToolsLayout;

    public TextView opacityLabel;


    public TextView hintText;

    public TextView hintText2;

    public View overlayView;

    public SeekBar bottomSeekBar;

    public int fontIndex = 0;

    public Button applyButton;

    public RelativeLayout centerLayout;

    public CollageHandler handler;


    public RelativeLayout leftLayout;


    public Button fourthToolButton;

    public Typeface currentTypeface;


    public RelativeLayout borderToolsLayout;
    public String[] imagePaths2 = null;

    public ArrayList<String> imagePaths;

    public Bundle pendingBundle;

    public int tapImageIndex;


    public RelativeLayout animToolsLayout;

    public RelativeLayout collageContainer;

    public LinearLayout bottomBarLayout;

    public ImageView cancelImage;
    public int maxColumns = 8;
    public int alphaState = 0;
    public ArrayList<String> effectNames = new ArrayList<>();

    public int[] cropRect = null;

    public boolean saveFlag = false;

    public Toast toast = null;


    public String outputPath;
    public LinearLayout bottomPanel2;

    public Button alignLeftButton;
    public Button alignBottomButton;


    public Button alignCenterButton;
    public EffectAdapter effectAdapter;
    public int currentPage = 1;

    public Button alignPanelButton;
    public HorizontalScrollView scrollView;
    public ListView fontListView;
    public FontListAdapter filterController;
    public boolean isAutoSave = true;
    public int selectedIndex;

    public ArrayList<String> pendingPaths;

    public DragView dragView;

    public SubStickerListView editorPanel;

    public CircularProgressButton saveProgressButton;

    public TextView label2Text;
    public GridCell itemChangeListener;
    public TextView headerText;

    public ColorChangeListener editorState;


    public TextView captionText;
    public TextView footerText;

    public LinearLayout rightPanel;

    public PanelHolder mainHolder;
    public int draftId = -1;
    public boolean exitAfterSave = false;

    public ArrayList<CollageItem> collageItems = new ArrayList<>();

    public boolean hasCallingPackage = false;
    public boolean isEditAction = false;
    public boolean fromGallery = false;
    public boolean fromGalleryPackage = false;
    public boolean isFlipped = false;
    public boolean isCropMode = false;
    public boolean isSnapEnabled = true;
    public ArrayList<Message> pendingMessages = new ArrayList<>();
    public int dbId = -1;

    public static class TouchBlockerView extends View {
        public TouchBlockerView(final ParentCollageActivity context) {
            super(context);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so views underneath receive none while
                    // this blocker is attached.
                    return true;
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting defers cancelEditing until the current event has finished
                    // dispatching.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ParentCollageActivity activity = (ParentCollageActivity) TouchBlockerView.this.getContext();
                            if (activity != null) {
                                activity.getEditController().cancelEditing();
                            }
                        }
                    });
                }
            });
        }
    }

    public static class ArcLockView extends View {
        public ArcLockView(ParentCollageActivity activity) {
            super(activity);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentCollageActivity.hideArcLock((ParentCollageActivity) ArcLockView.this.getContext());
                }
            });
        }
    }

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
                                a.getEditController().cancelEditing();
                            }
                        }
                    });
                }
            };
            // The same listener is put on the toolbar and bottom layout, so tapping those also
            // cancels editing. hideDismissOverlay clears them again. Both views must exist in the
            // layout when this view is built.
            setOnClickListener(listener);
            activity.findViewById(R.id.toolbar).setOnClickListener(listener);
            activity.findViewById(R.id.bottom_layout).setOnClickListener(listener);
        }
    }

    public class PictureResolutionListener implements AdapterView.OnItemSelectedListener {
        public int selectedResolution = 0;

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int item, long n) {
            // The position indexes the resolution array resource, whose entries must line up with
            // the spinner items.
            this.selectedResolution = ParentCollageActivity.this.getResources().getIntArray(R.array.picture_resolution_list)[item];
        }
    }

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

    private void loadFonts() {
        ArrayList list = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        try {
            // The asset list is read first. If it throws, both lists stay empty and the adapter is
            // built with no fonts.
            String[] fonts = this.getResources().getAssets().list("fonts");
            // The two built-in typefaces always take positions 0 and 1 ahead of the asset fonts.
            list.add(Typeface.DEFAULT);
            list2.add(this.getString(R.string.sub_text_font_default));
            list.add(Typeface.DEFAULT_BOLD);
            list2.add("DEFAULT_BOLD");

            for (int i = 0; i < fonts.length; i++) {
                String fontName = fonts[i];
                list.add(BitmapCache.getTypeface(this, "fonts/" + fontName));
                if (fontName.toLowerCase(Locale.getDefault()).contains(".ttf")) {
                    // The display name is the file name with its extension cut, matched
                    // case-insensitively. For example, "Lobster.TTF" becomes "Lobster".
                    list2.add(fontName.substring(0, fontName.toLowerCase(Locale.getDefault()).indexOf(".ttf")));
                } else if (fontName.toLowerCase(Locale.getDefault()).contains(".otf")) {
                    list2.add(fontName.substring(0, fontName.toLowerCase(Locale.getDefault()).indexOf(".otf")));
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.filterController = FontListAdapter.create(this, list, list2);
        this.fontListView.setAdapter(this.filterController);
    }


    public static RelativeLayout getOverlayLayout(final ParentCollageActivity activity) {
        return activity.collageContainer;
    }

    public static String getOutputPath(final ParentCollageActivity activity) {
        return activity.outputPath;
    }

    public static int getLastSelectedIndex(final ParentCollageActivity activity) {
        return activity.draftId;
    }

    public static ArrayList getTempFiles(final ParentCollageActivity activity) {
        return activity.pendingPaths;
    }

    public static boolean isAutoSave(final ParentCollageActivity activity) {
        return activity.isAutoSave;
    }

    public static int getLastIndex(ParentCollageActivity activity) {
        return activity.dbId;
    }

    private void openShareBoard() {
        ShareImage shareImage = new ShareImage(this, R.drawable.ic_action_share);
        UMShareAPI.get(this);
        // The share click is recorded before the board is shown.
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
        // The board is shown inside photo_collage_activity_layout, so that view must be present.
        this.mainHolder.show((RelativeLayout) this.findViewById(R.id.photo_collage_activity_layout));
    }

    private boolean hasSelectedPanel() {
        return this.contentLayout.isSelected() || this.contentLayout.isSelected() || this.colorButtonLayout.isSelected() || this.bgButtonLayout.isSelected();
    }


    private void startSaveProgress() {
        this.saveHint.setText(R.string.saving_upper);
        this.saveHint.setTextColor(Color.rgb(22, 248, 235));
        this.saveProgressButton.setProgress(0);
        // Progress runs from 1 to 100 over 10 s. With the default easing, the value is 50 at 5 s.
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

    private void resetEditor() {
        this.setBottomBarShown(false);
        this.mode = 1;
        this.setToolsSelected(true, false, false);
        this.setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
        this.resetPanels();
    }

    public void initToolbar() {
        this.setSupportActionBar(this.toolbar = (Toolbar) this.findViewById(R.id.toolbar));

        this.actionBar = getSupportActionBar();
        this.selectedIndex = 0;
        TypedValue typedValue = new TypedValue();
        // selectedIndex holds the action bar height in pixels, or stays 0 if the attribute cannot
        // be resolved. For example, 56 dp at density 3 gives 168 px.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            this.selectedIndex = TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }
    }

    public void setupBackButton() {
        this.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Back taps are ignored while the save animation runs, and also when no save
                // animator exists yet.
                if (ParentCollageActivity.getSaveAnimatorSet(ParentCollageActivity.this) != null && !ParentCollageActivity.getSaveAnimatorSet(ParentCollageActivity.this).isRunning()) {
                    ParentCollageActivity.this.onBackPressed();
                }
            }
        });
    }

    public void resetColors() {
        if (this.selectedIds != null) {
            this.selectedIds.clear();
            // Copies the default colours, white then black, into selectedIds, replacing any
            // earlier choice.
            for (int color : colors) {
                this.selectedIds.add(color);
            }
        }
    }

    public boolean isFilterMode() {
        return hasCallingPackage;
    }

    public boolean isEditAction() {
        return isEditAction;
    }

    public boolean isStickerMode() {
        return fromGallery;
    }

    public boolean isDoodleMode() {
        return fromGalleryPackage;
    }

    public boolean isMosaicMode() { return isFlipped; }

    public boolean isCropMode() {
        return isCropMode;
    }

    /**
     * Returns true when a panel was closed, so the back press is consumed. The first matching
     * condition wins.
     */
    public boolean hideBottomPanels() {
        if (this.alignPanelButton != null && this.alignPanelButton.isSelected()) {
            this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
            this.setToolsSelected(false, false, false);
            return true;
        }
        if (this.fourthToolButton != null && this.fourthToolButton.isSelected()) {
            this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
            this.setToolsSelected(false, false, false);
            return true;
        }
        if (this.bottomPanel2 != null && this.bottomPanel2.getVisibility() == View.VISIBLE) {
            this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
            this.setToolsSelected(false, false, false);
            return true;
        }
        return false;
    }

    /**
     * Order matters: an open effect panel closes first, then an item being edited is released,
     * then bottom panels. Drag state is cleared in every case.
     */
    public boolean consumeBackPress() {
        this.clearDragState();
        if (this.effectAdapter != null && this.effectAdapter.isShowing()) {
            this.effectAdapter.setShowing(false);
            return true;
        }
        if (indexOfSelected(getItems()) != -1) {
            getEditController().cancelEditing();
            return true;
        }
        return this.hideBottomPanels();
    }

    public void addArcLockView() {
        View arcLockView = new ArcLockView(this);
        arcLockView.setId(880001);
        ((LinearLayout)this.findViewById(R.id.lock_by_arc_view)).addView(arcLockView, -1, -1);
    }

    public void showTouchBlocker() {
        // ID_SECOND_VIEW tags the blocker so hideTouchBlocker can find and remove the same view.
        addOverlayView(getContentLayout(), new TouchBlockerView(this), ID_SECOND_VIEW);
    }

    public void showDismissOverlay() {
        // ARC_VIEW_ID tags this overlay, not the arc lock view, which uses 880001 instead.
        addOverlayView(getPreviewLayout(), new ChromeDismissView(this), ARC_VIEW_ID);
    }

    public void reloadFiles() {
        // Old views are released before the paths are re-applied.
        this.releaseViews();
        System.gc();
        if (this.imagePaths != null) {
            this.setImagePaths(this.imagePaths.toArray(new String[this.imagePaths.size()]));
            // When no paths remain after re-applying, the activity leaves through the base back
            // handling.
            if (this.imagePaths2 == null || this.imagePaths2.length == 0) {
                super.onBackPressed();
            }
            this.setToolsSelected(true, false, false);
            this.setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
            this.mode = 1;
            this.setupPageView();
            this.isBusy = false;
            isVisible = true;
            this.effectNames.clear();
        }
    }

    public void setupPageView() {
        this.itemChangeListener = this.getGridCell(1);
        this.itemChangeListener.prepare();
        this.scrollView.removeAllViews();
        if (this.itemChangeListener != null) {
            this.scrollView.addView(this.itemChangeListener);
        }
        bindScrollView(this.itemChangeListener, this.scrollView);
    }

    public void removeAllItems() {
        int index;
        CollageItem subCollageItem;
        DecorateItemView decorateItemView;
        // Iterates from the end so remove(index) never shifts entries that are still to be
        // visited.
        for (index = this.collageItems.size() - 1; index >= 0; index--) {
            CollageItem collageItem = this.collageItems.get(index);
            decorateItemView = (DecorateItemView) this.findViewById(collageItem.getViewId());
            if (decorateItemView != null) {
                // The top-level view is detached only if it is still a child of the collage
                // layout. Its bitmap is recycled either way.
                if (this.getCollageLayout().indexOfChild(decorateItemView) != -1) {
                    this.getCollageLayout().removeView(decorateItemView);
                }
                ImageUtils.recycleImageViewBitmap(decorateItemView.getImageView());
            }
            this.collageItems.remove(index);
            // Sub-items are not in collageItems themselves. Only their views are detached and
            // their bitmaps recycled.
            CollageItem[] collageItems2 = collageItem.getSubItems();
            if (collageItems2 != null) {
                CollageItem[] collageItems3 = collageItems2;
                int length = collageItems3.length;
                for (int index2 = 0; index2 < length; index2++) {
                    subCollageItem = collageItems3[index2];
                    decorateItemView = (DecorateItemView) this.findViewById(subCollageItem.getViewId());
                    if (decorateItemView != null) {
                        this.getCollageLayout().removeView(decorateItemView);
                        ImageUtils.recycleImageViewBitmap(decorateItemView.getImageView());
                    }
                }
            }
        }
        // Runs after every item is gone, so the dismiss overlay never outlives the items it
        // guards.
        this.hideDismissOverlay();
    }

    public void resizeBottomButtons() {
        final ViewGroup.LayoutParams layoutParams = this.alignPanelButton.getLayoutParams();
        // Each button becomes half the menu icon size, with the fraction truncated. For example,
        // 45 px gives 22 px.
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

    public void openFilePicker() {
        if (this.imagePaths != null) {
            this.setBottomButtonsSelected(false, false, false);
            // Request code 100 is matched by the branch in onActivityResult that replaces the path
            // list. With no paths, the activity leaves instead.
            final Intent launchIntent = ImageUtils.createLaunchIntent((Context) this, this.getColumnCount());
            launchIntent.putStringArrayListExtra("FilePath", imagePaths);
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
            // Save completion finishes the activity only when it is editable or an exit was
            // requested after saving.
            if (this.isEditable() || this.exitAfterSave) {
                this.finish();
            }
        } else if (msg.what == 4) {
            // Each failure code resets the save UI before showing its own message.
            onSaveFailure();
            Toast.makeText(this, R.string.storage_islimited, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 5) {
            onSaveFailure();
            Toast.makeText(this, R.string.compress_bitmap_failed, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 7) {
            onSaveFailure();
            Toast.makeText(this, R.string.save_fail_system_error, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 2) {
            // The stored request code, result code and intent are replayed through
            // onActivityResult before the queue is trimmed.
            this.onActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
            // drop queued messages up to and including this one
            while (this.pendingMessages.size() > 0) {
                if (msg == this.pendingMessages.get(index)) {
                    this.pendingMessages.remove(index);
                    break;
                }
                this.pendingMessages.remove(index);
            }
        }
    }


    public void hideTouchBlocker() {
        removeOverlayView(getContentLayout(), ID_SECOND_VIEW);
    }

    public void hideDismissOverlay() {
        removeOverlayView(getPreviewLayout(), ARC_VIEW_ID);
        findViewById(R.id.toolbar).setOnClickListener(null);
        findViewById(R.id.bottom_layout).setOnClickListener(null);
    }

    public void refreshLayout2() {
        loadStickerImage(getCurrentPage());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 5566 result resets state but does not return, so the request code handling below
        // still applies.
        if (resultCode == 5566) {
            resetState();
        }
        // A successful request 6 finishes the activity and returns before super and the share API
        // see the result.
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
            // branches below still run during this call as well.
            this.handler.sendMessageDelayed(message, 1L);
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                onImageSelected(data);
            }
        } else if (requestCode == 4) {
            if (resultCode == -1) {
                this.applyEditedText(data);
            }
        } else if (requestCode == 5) {
            if (resultCode == -1) {
                this.addTextFromIntent(data);
            }
        } else if (requestCode == 8) {
            if (resultCode == -1 && this.editorPanel != null) {
                // On Android M and later the permission is re-read and isSnapEnabled is only
                // written when it differs from the current value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.isSnapEnabled != ImageUtils.hasAccountsPermission(this)) {
                    this.isSnapEnabled = ImageUtils.hasAccountsPermission(this);
                }
                this.setSelectedEffect(this.editorPanel.getStickerId(this.currentPage));
                ImageUtils.consumeUpdateStickerFlag(this);
            }
        } else if (requestCode == 14) {
            if (resultCode == 11) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Request 14 with result 11 has two outcomes. An intent with a sticker id
                    // selects that sticker, and no intent at all clears the text selection. Both
                    // consume the update-sticker flag.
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
                // Only the slot index is range-checked. The returned path array must hold at least
                // one entry.
                if (tapImageIndex < this.imagePaths.size()) {
                    this.imagePaths.set(tapImageIndex, selectedImagePaths[0]);
                }
                if (selectedImagePaths[0] != null && selectedImagePaths[0].endsWith(".gif")) {
                    this.gridImages[this.tapImageIndex].getDrawable();
                }
            }
        } else if (requestCode == 100 || requestCode == 291) {
            // A successful request 100 with data replaces the path list, reloads and returns
            // early, so the effect bookkeeping below is skipped. Without data, control falls
            // through to the check below.
            if (requestCode == 100) {
                if (resultCode == -1) {
                    if (data != null) {
                        String[] selectedImagePaths = data.getStringArrayExtra("FilePath");
                        if (imagePaths != null)
                            this.imagePaths.clear();
                        else
                            this.imagePaths = new ArrayList<>(selectedImagePaths.length);

                        Collections.addAll(this.imagePaths, selectedImagePaths);
                        reloadFiles();
                        return;
                    }
                } else {
                    // A cancelled picker leaves through the base back handling, skipping this
                    // class's own back checks.
                    super.onBackPressed();
                }
            }
            // Reached for requests 291 and 100. It reads extras and the data URI, so a successful
            // result must carry an intent with a data URI. Each effect name is recorded once, then
            // the saved file is announced and media-scanned.
            if (resultCode == -1) {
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
        if (isColorListShown) {
            return;
        }
        // While the preview is hidden, back runs the save animation instead of leaving.
        if (getPreviewLayout().getVisibility() == View.INVISIBLE) {
            startSaveAnimation();
            return;
        }
        if (bottomBar3.getVisibility() == View.INVISIBLE) {
            setBottomBarShown(true);
        }

        if (!consumeBackPress()) {
            if (isSelectionMode) {
                int current = this.currentMode;
            }
            // The result is set before the base class finishes the activity, so the caller
            // receives RESULT_FIRST_USER.
            this.setResult(RESULT_FIRST_USER);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Each tool button and its matching panel share one handler, mapping to tools 1 to 4.
        if (id == this.alignPanelButton.getId() || view.getId() == mainLayoutPanel.getId()) {
            onToolClicked(view, 1);
            return;
        }
        if (id == this.fourthToolButton.getId() || view.getId() == undoLayout.getId()) {
            onToolClicked(view, 2);
            return;
        }
        if (id == this.alignLeftButton.getId() || view.getId() == mainTextPanel.getId()) {
            onToolClicked(view, 3);
            return;
        }
        if (id == this.alignCenterButton.getId() || view.getId() == mainStickerPanel.getId()) {
            onToolClicked(view, 4);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.canvasHeight != newConfig.smallestScreenWidthDp || this.canvasWidth != 1) {
            this.recreate();
        }
    }
}
