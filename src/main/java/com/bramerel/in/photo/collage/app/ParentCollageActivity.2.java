package com.bramerel.in.photo.collage.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bramerel.in.photo.collage.AppLogger;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImagePathAdapter;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.PanelHolder;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.RateHelper;
import com.bramerel.in.photo.collage.ScreenUtils;
import com.bramerel.in.photo.collage.ShareContent;
import com.bramerel.in.photo.collage.ShareItem;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.floatingview.DecorateTextEditActivity;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.utils.ShareBoardlistener;
import java.util.ArrayList;

/**
 * Abstract base shared by the collage editors. It holds the editor's views and state and handles
 * clicks, gestures and sharing. getLayoutId decides which tip counter is updated.
 */
public abstract class ParentCollageActivity extends AppCompatActivity
        implements View.OnClickListener, SubStickerListView.CellClickListener, GridCell.ImageSelectionListener,
        CollageActionListener, ActionListener, CollageHandler.OnGestureListener {

    public DisplayMetrics displayMetrics;
    public LinearLayout seekBarContainer;
    public SeekBar adjustSeekBar;
    public RelativeLayout editTextBtn;
    public TextView adjustValueText;
    public RelativeLayout contentLayout;
    public RelativeLayout colorButtonLayout;
    public RelativeLayout bgButtonLayout;
    public String currentFilePath;
    public RelativeLayout effectPanelLayout;
    public CollageHandler collageHandler;
    public HorizontalScrollView frameScroll;
    public SubStickerListView editorPanel;
    public ImagePathAdapter pathAdapter;
    public Bundle savedState;
    public FrameLayout collageLayout;
    public ArrayList<String> imagePaths;
    public CircularProgressButton saveProgressButton;
    // 0 selects the first collage tip text, anything else the second one
    public Integer tipsType;
    public LinearLayout tipsLayout;
    public ActionBar actionBar;
    public FontListAdapter filterController;
    public TextView saveHint;
    public ImageView lockIcon;
    public Bitmap previewBitmap;
    public ValueAnimator animator;
    public AnimatorSet animatorSet;
    public RelativeLayout topBarLayout;
    public String callingPackage;
    public Toolbar toolbar;
    public RelativeLayout bottomBarLayout;
    public Button saveButton;
    public ArcMenu arcMenu;
    public Button shareButton;
    public PanelHolder mainHolder;
    public ImageView[] bottomImageViews;
    public ImageView[] colorIcons;
    public Button homeButton;
    public SeekBar colorAlphaSeekBar;
    public LinearLayout menuLayout;
    public Button backButton;
    public int topOffset;
    public Button moreButton;
    public int selectedIndex;
    public SeekBar bgAlphaSeekBar;
    public DragView dragView;
    public GridView filterGrid;
    public ImageView alignLeftView;
    public ImageView alignMiddleView;
    public ImageView alignRightView;
    public ImageView alignVhView;
    /**
     * Taken from the runtime class, so this is the subclass's name.
     */
    public final String className = getClass().getSimpleName();
    public boolean changed = false;
    public int currentMode = -1;
    public boolean isDraft = false;
    public boolean inProgress = false;
    public boolean hasResize = false;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public int containerMargin = 0;
    public boolean isLocked = false;
    public int[] backgroundColors = {Color.WHITE, Color.BLACK};
    public int mode = 1;
    public int requestedIndex = -1;
    public int draftCategory = -1;
    public boolean dirty = false;
    public boolean isVisible = true;
    public DecorateItemView[] textViews = null;
    public boolean hasResult = false;
    public int[] cellIndexes = null;
    public GridCollageImageView[] gridImages = null;
    public boolean dataIsPrepared = false;
    public int position = 0;
    public Rect dragBounds = null;
    public int lastTarget = -1;
    public String currentLabel = "-1";
    public Rect clipBounds = null;
    public boolean isDirty = false;
    public Toast toast = null;
    public boolean showMenus = true;
    public ArrayList<CollageItem> collageItems = new ArrayList<>();
    public CollageElementUtil activeFrame = null;
    public boolean isFontListShown = false;
    public boolean isColorListShown = false;

    public View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three align views set panel mode 1 with sub-state 1, 2 or 3; the vh view sets
            // panel mode 2 and leaves the sub-state alone. These ids are compared before the
            // others, so the first match wins.
            if (view.getId() == ParentCollageActivity.getAlignLeftView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.setPanelModeOf(ParentCollageActivity.this, 1);
                ParentCollageActivity.setSubPanelStateOf(ParentCollageActivity.this, 1);
                return;
            }
            if (view.getId() == ParentCollageActivity.getAlignMiddleView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.setPanelModeOf(ParentCollageActivity.this, 1);
                ParentCollageActivity.setSubPanelStateOf(ParentCollageActivity.this, 2);
                return;
            }
            if (view.getId() == ParentCollageActivity.getAlignRightView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.setPanelModeOf(ParentCollageActivity.this, 1);
                ParentCollageActivity.setSubPanelStateOf(ParentCollageActivity.this, 3);
                return;
            }
            if (view.getId() == ParentCollageActivity.getAlignVhView(ParentCollageActivity.this).getId()) {
                ParentCollageActivity.setPanelModeOf(ParentCollageActivity.this, 2);
                return;
            }
            int id = view.getId();
            if (id == ParentCollageActivity.getEditTextBtn(ParentCollageActivity.this).getId()) {
                DecorateItemView textItem = ParentCollageActivity.this.getSelectedTextView();
                ArrayList<CollageItem> items = ParentCollageActivity.this.getItems();
                ParentCollageActivity activity = ParentCollageActivity.this;
                textItem.updateLayer(items, activity.resolveSelection(activity.getItems()));
            } else {
                if (id == ParentCollageActivity.getContentLayout(ParentCollageActivity.this).getId()) {
                    // Each panel button selects itself and shows only its own section. Content
                    // loads colour options and keeps mode; colour sets mode 3; background sets
                    // mode 4 and loads frame options.
                    ParentCollageActivity.this.setPanelButtonsSelected(true, false, false);
                    ParentCollageActivity.updateMarginsOf(ParentCollageActivity.this, View.VISIBLE, View.GONE, View.GONE);
                    ParentCollageActivity.this.getEditController().loadColorOptions(ParentCollageActivity.this.getSelectedTextView());
                    return;
                }
                if (id == ParentCollageActivity.getColorButtonLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.setPanelButtonsSelected(false, true, false);
                    ParentCollageActivity.updateMarginsOf(ParentCollageActivity.this, View.GONE, View.VISIBLE, View.GONE);
                    ParentCollageActivity.this.mode = 3;
                    return;
                }
                if (id == ParentCollageActivity.getBgButtonLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.setPanelButtonsSelected(false, false, true);
                    ParentCollageActivity.updateMarginsOf(ParentCollageActivity.this, View.GONE, View.GONE, View.VISIBLE);
                    ParentCollageActivity activity = ParentCollageActivity.this;
                    activity.mode = 4;
                    activity.getEditController().loadFrameOptions(ParentCollageActivity.this.getSelectedTextView());
                    return;
                }
                // The effect panel acts as the back button.
                if (id == ParentCollageActivity.getEffectPanelLayout(ParentCollageActivity.this).getId()) {
                    ParentCollageActivity.this.onBackPressed();
                }
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped path and the adapter's path type are handed over as the "imagePath" and
            // "pathType" extras.
            String imagePath = (String) ParentCollageActivity.getPathAdapter(ParentCollageActivity.this).getItem(position);
            int pathType = ParentCollageActivity.getPathAdapter(ParentCollageActivity.this).getPathType();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", imagePath);
            bundle.putInt("pathType", pathType);
            intent.putExtras(bundle);
            ParentCollageActivity.importIntentOf(ParentCollageActivity.this, intent);
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The press counts as handled only when edit mode was newly accepted. Otherwise false
            // is returned and the long press is reported as unhandled.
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
            // Mode 0 is Context.MODE_PRIVATE. Each run adds one to exactly one counter, chosen by
            // layout and tip type, and commit() writes it synchronously before the layout is
            // hidden.
            SharedPreferences sharedPreferences = ParentCollageActivity.this.getSharedPreferences("tipsData", 0);
            if (ParentCollageActivity.this.getLayoutId() == R.layout.grid_collage_activity) {
                // tipsType must be non-null here. This branch unboxes it whenever the layout is
                // grid_collage_activity.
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
     * Each toast prefixes the message with the platform's string form.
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
                // A null throwable still shows the toast but logs nothing.
                AppLogger.log("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onResult(ShareContent platform) {
            AppLogger.log("plat", "platform" + platform);
        }
    };

    public ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void a(ShareItem shareItem, ShareContent snsPlatform) {
            RateHelper.onShareBoardClick(ParentCollageActivity.this);
            if (snsPlatform == null) {
                // Sharing through the board without a platform continues only while
                // isColorListShown is false and isFontListShown is true. That is, showSavePanel
                // has not run, and the last save ended in animateSaveSuccess rather than
                // onSaveFailure.
                if (ParentCollageActivity.isSavePending(ParentCollageActivity.this)
                        || !ParentCollageActivity.isSaveComplete(ParentCollageActivity.this)) {
                    return;
                }
                ParentCollageActivity activity = ParentCollageActivity.this;
                // Two events are written: a generic click, then one carrying the keyword. A
                // keyword matching none of the branches below is still recorded, but adds no
                // sticker.
                RateHelper.putVersionedStringPref(activity, "clickshare", "click");
                RateHelper.putVersionedStringPref(ParentCollageActivity.this, "clickshare", "click_which_" + shareItem.keyword);
                if (shareItem.keyword.equals("instagram_name")) {
                    addTextSticker(ParentCollageActivity.this, "instagram", "", 33301, activity);
                } else if (shareItem.keyword.equals("facebook_name")) {
                    addTextSticker(ParentCollageActivity.this, "facebook", "", 33302, activity);
                } else if (shareItem.keyword.equals("whatsApp_name")) {
                    addTextSticker(ParentCollageActivity.this, "whatsapp", "", 33303, activity);
                } else if (shareItem.keyword.equals("moment_name")) {
                    addTextSticker(ParentCollageActivity.this, "tencent.mm", "", 33304, activity);
                } else if (shareItem.keyword.equals("twitter_name")) {
                    addTextSticker(ParentCollageActivity.this, "twitter", "", 33305, activity);
                } else if (shareItem.keyword.equals("LINE_name")) {
                    addTextSticker(ParentCollageActivity.this, "line", "", 33306, activity);
                } else if (shareItem.keyword.equals("pinterest_name")) {
                    addTextSticker(ParentCollageActivity.this, "pinterest", "", 33307, activity);
                } else if (shareItem.keyword.equals("more_name")) {
                    addTextSticker(ParentCollageActivity.this, "more", "", 33308, activity);
                } else if (shareItem.keyword.equals("snapchat_name")) {
                    addTextSticker(ParentCollageActivity.this, "snapchat", "", 33309, activity);
                }
            } else {
                new ShareAction(ParentCollageActivity.this)
                        .setPlatform(snsPlatform).setCallback(ParentCollageActivity.getShareListener(ParentCollageActivity.this))
                        .withText(shareItem.keyword).share();
                // The toast appears as soon as share() returns, regardless of what shareListener
                // later reports.
                Toast.makeText(ParentCollageActivity.this, R.string.share_successful, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static FontListAdapter getFilterController(ParentCollageActivity activity) {
        return activity.filterController;
    }

    // Switches the selected text between horizontal (1) and vertical (2) orientation
    private void showTextRotateDialog() {
        final DecorateItemView textItem = getSelectedTextView();
        // Only an item of type 10 proceeds, and only when a selected item also exists (checked
        // below), so nothing is removed on these early returns.
        if (textItem == null || textItem.getType() != 10) {
            return;
        }
        final String textContent = textItem.getTextView().getText().toString();
        final boolean containsEmoji = hasEmoji(textContent);
        final CollageItem selected = getSelectedItem();
        if (selected == null) {
            return;
        }
        // The selected item is taken out of the item list before any branch runs. On the emoji
        // path the dialog below does not block, so the edit-button removal and attachTo at the end
        // of this method run before the user picks either button.
        getItems().remove(selected);
        // Orientation 1 becomes 2, and any other value becomes 1. Only the 1-to-2 switch asks for
        // confirmation, and only when the text contains emoji.
        if (selected.getTextOrientation() == 1) {
            if (containsEmoji) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
                // The dialog cannot be dismissed, so exactly one of the two buttons runs. Both
                // rebind the sticker with the same text; only "continue" switches the orientation
                // to 2, while Cancel leaves it at 1.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.continue_rotate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected.setTextOrientation(2);
                        ParentCollageActivity.this.setToolsVisibility(false, false, false, true);
                        bindTextSticker(ParentCollageActivity.this, textItem, selected, textContent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindTextSticker(ParentCollageActivity.this, textItem, selected, textContent);
                    }
                });
                builder.setMessage(R.string.change_text_orientation_emoji_warning);
                builder.show();
            } else {
                selected.setTextOrientation(2);
                setToolsVisibility(false, false, false, true);
                updateTextItem(textItem, selected, textContent);
            }
        } else {
            selected.setTextOrientation(1);
            setToolsVisibility(false, true, false, false);
            updateTextItem(textItem, selected, textContent);
        }
        DecorateItemView.removeEditButtons(getCollageLayout());
        textItem.attachTo(this, getCollageLayout());
    }

    /**
     * Returns lockIcon, not the preview bitmap.
     */
    public static ImageView getPreviewImage(ParentCollageActivity activity) {
        return activity.lockIcon;
    }

    private void clearTextSelection() {
        // "-1" is also the initial value of currentLabel.
        setSelectedEffect("-1");
    }

    /**
     * Returns colorAlphaSeekBar.
     */
    public static SeekBar getFilterSeekBar(ParentCollageActivity activity) {
        return activity.colorAlphaSeekBar;
    }

    private void updateTopOffset() {
        // Adds 2 px to the top bar height plus the container margin. For example, a 56 px bar with
        // a margin of 0 gives 58.
        topOffset = ScreenUtils.getTopBarHeight(this) + 2 + containerMargin;
    }

    public static Bitmap getPreviewBitmap(ParentCollageActivity activity) {
        return activity.previewBitmap;
    }

    /**
     * Returns saveHint, which the save animation writes into.
     */
    public static TextView getStatusText(ParentCollageActivity activity) {
        return activity.saveHint;
    }

    public static void onSaveSuccess(ParentCollageActivity activity) {
        activity.animateSaveSuccess();
    }

    /**
     * Reads isDirty.
     */
    public static boolean isTextDecorated(ParentCollageActivity activity) {
        return activity.isDirty;
    }

    public static GridView getGridView(ParentCollageActivity activity) {
        return activity.filterGrid;
    }

    public static AdapterView.OnItemClickListener getItemClickListener(ParentCollageActivity activity) {
        return activity.itemClickListener;
    }

    public static AdapterView.OnItemLongClickListener getItemLongClickListener(ParentCollageActivity activity) {
        return activity.itemLongClickListener;
    }

    /**
     * Returns bgAlphaSeekBar.
     */
    public static SeekBar getOpacitySeekBar(ParentCollageActivity activity) {
        return activity.bgAlphaSeekBar;
    }

    public static ImageView getAlignLeftView(ParentCollageActivity activity) {
        return activity.alignLeftView;
    }

    // Collapses the arc menu and removes the lock view it added
    public static void closeArcMenu(ParentCollageActivity activity) {
        // Collapses the menu only when it is expanded. The child with id 880001 is removed from
        // lock_by_arc_view only if present, so repeated calls do nothing extra.
        if (activity.arcMenu.getArcLayout().expanded) {
            activity.arcMenu.close();
        }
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

    public static ImagePathAdapter getPathAdapter(ParentCollageActivity activity) {
        return activity.pathAdapter;
    }

    public static PanelHolder getSettingsPanel(ParentCollageActivity activity) {
        return activity.mainHolder;
    }

    public static Integer getTipsType(ParentCollageActivity activity) {
        return activity.tipsType;
    }

    private void openTextEditor() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("before", "");
        intent.putExtras(bundle);
        intent.setClass(this, DecorateTextEditActivity.class);
        // The editor starts with an empty "before" text. Its result comes back to onActivityResult
        // under request code 4.
        startActivityForResult(intent, 4);
    }

    public static LinearLayout getTipsLayout(ParentCollageActivity activity) {
        return activity.tipsLayout;
    }

    private void onSaveFailure() {
        isFontListShown = false;
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        // A progress of -1 puts the circular button into its error state. The failure flag above
        // blocks board sharing until a later success.
        saveProgressButton.setProgress(-1);
        saveHint.setText(R.string.saved_fail_upper);
    }

    /**
     * Reads isColorListShown, which only showSavePanel sets.
     */
    public static boolean isSavePending(ParentCollageActivity activity) {
        return activity.isColorListShown;
    }

    private void animateSaveSuccess() {
        // The flag is set at once, before the 150 ms animation finishes. Share checks see success
        // as soon as this method runs.
        isFontListShown = true;
        // Any running save animator is stopped first so two animators do not both drive the
        // button's progress.
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current progress up to 100. For example, from 40 it covers the
        // remaining 60 steps in 150 ms.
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
     * Reads isFontListShown: true after animateSaveSuccess, false after onSaveFailure.
     */
    public static boolean isSaveComplete(ParentCollageActivity activity) {
        return activity.isFontListShown;
    }

    private void showSavePanel() {
        // The flag is set before the panel animation starts. From this point the share board
        // ignores platform-less clicks.
        isColorListShown = true;
        animateSavePanel(findViewById(R.id.rl_save), findViewById(R.id.grid_collage_main_container), 300);
    }

    public static UMShareListener getShareListener(ParentCollageActivity activity) {
        return activity.shareListener;
    }

    // Drops image items whose source file or asset no longer exists
    private void removeInvalidItems() {
        // A null or empty list, or a missing layout, leaves everything untouched.
        if (collageItems == null || collageItems.size() <= 0 || collageLayout == null) {
            return;
        }
        ArrayList<CollageItem> invalidItems = new ArrayList<>();
        CollageItem item;
        for (int i = 0; i < collageItems.size(); i++) {
            item = collageItems.get(i);
            item.getViewId();
            // Only items of type 11 with a non-null path are checked. Path type 1 is looked up as
            // an asset; every other type is checked as a file path.
            if (item.getItemType() == 11) {
                String path = item.getPath();
                int id = item.getViewId();
                if (path == null) {
                    continue;
                }
                int from = item.getPathType();
                boolean notExist;
                if (from == 1) {
                    notExist = !ImageUtils.assetExists(this, path);
                } else {
                    notExist = !ImageUtils.fileExists(path);
                }
                if (notExist) {
                    View view = collageLayout.findViewById(id);
                    if (view != null) {
                        collageLayout.removeView(view);
                        // Edit buttons are cleared only when a view was actually removed. The item
                        // itself is dropped even if no view with its id exists.
                        DecorateItemView.removeEditButtons(collageLayout);
                    }
                    invalidItems.add(item);
                }
            }
        }
        // Removal happens after the scan so the list is not modified while it is being indexed.
        for (CollageItem invalid : invalidItems) {
            if (collageItems.contains(invalid)) {
                collageItems.remove(invalid);
            }
        }
    }

    public static HorizontalScrollView getScrollView(ParentCollageActivity activity) {
        return activity.frameScroll;
    }

    private void restoreDateTaken() {
        for (int i = 0; i < imagePaths.size(); i++) {
            try {
                Cursor cur = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[]{imagePaths.get(i)},
                        null);
                // DATE_TAKEN is stored in milliseconds since the epoch, which is why it goes to
                // setDateFromMillis.
                if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
                    setDateFromMillis(cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                // Returns after the first path whose query does not throw, whether or not a row
                // matched. A later path is queried only when an earlier query threw.
                return;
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

    private void clearDragState() {
        View view = dragView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        // The bounds are emptied rather than nulled so the same Rect objects can be reused. Either
        // may still be null if never set.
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
        // Created once, on first use; later calls keep the existing instance.
        if (activeFrame == null) {
            activeFrame = new CollageElementUtil(this);
        }
    }

    public static AnimatorSet getAnimatorSet(ParentCollageActivity activity) {
        return activity.animatorSet;
    }
}
