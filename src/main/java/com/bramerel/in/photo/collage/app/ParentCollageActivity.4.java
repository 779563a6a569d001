package com.bramerel.in.photo.collage.app;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;

import com.dd.CircularProgressButton;
import com.bramerel.in.photo.arcmenu.ArcMenu;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.ActivityStatsHelper;
import com.bramerel.in.photo.collage.BitmapCache;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.ColorChangeListener;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.EffectAdapter;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.ImagePanel;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.SelectionDialog;
import com.bramerel.in.photo.collage.StickerInfo2;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public abstract class ParentCollageActivity extends AppCompatActivity
        implements
            View.OnClickListener,
            SubStickerListView.CellClickListener,
            ImagePanel.ImageSelectionListener,
            CollageActionListener,
            ActionListener,
            CollageHandler.OnGestureListener {
    public static LinearLayout bottomBar2;
    public static File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .getPath() + "/" + ParentCollageActivity.folderName);
    public static boolean isExporting = false;
    public DisplayMetrics displayMetrics;
    public LinearLayout optionsLayout;
    public TextView titleText;
    public String currentFilePath;
    public LinearLayout bottomPanel2;
    public CollageHandler collageHandler;
    public HorizontalScrollView frameScroll;
    public SubStickerListView editorPanel;
    public EffectAdapter effectAdapter;
    public Bundle savedState;
    public ArrayList<String> originalReturnIds;
    public int canvasWidth;
    public Button alignPanelButton;
    public int canvasHeight;
    public String outputPath;
    public HandlerThread handlerThread;
    public CircularProgressButton saveProgressButton;
    public Handler threadHandler;
    public Bundle pendingBundle;
    public ProgressDialog progressDialog;
    public int imagePathIndex;
    public ColorChangeListener colorListener;
    public View overlayView;
    public ActionBar actionBar;
    public LinearLayout bottomBar4;
    public ImageView previewImg;
    public ImageView toolImage;
    public TextView saveLabel;
    public ImageView lockImg;
    public Bitmap previewBitmap;
    public RelativeLayout collageRoot;
    public RelativeLayout contentLayout;
    public RelativeLayout topLayout;
    public String callingPackage;
    public Toolbar toolbar;
    public ListView fontListView;
    public ArcMenu arcMenu;
    public FontListAdapter filterController;
    public ImageView[] menuIcons;
    public ImageView[] menuBadges;
    public Button leftButton;
    public SeekBar bgAlphaSeekBar;
    public LinearLayout menuLayout;
    public Button rightButton;
    public int containerMargin;
    public SeekBar colorAlphaSeekBar;
    public LinearLayout colorLayout;
    public int layoutType;
    public TextView hintText;
    public SeekBar colorShadowSeekBar;
    public DragView dragView;
    public String exportPath;
    public GridView layout_gridview;
    public TextView countText;
    public LinearLayout panelLayout;
    public ImageView colorPreview;
    public final String className = getClass().getSimpleName();
    public boolean changed = false;
    public int currentMode = -1;
    public boolean isDraft = false;
    public boolean inProgress = false;
    public boolean hasResult = false;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public int countN = 0;
    public boolean isLocked = false;
    public int[] colors = {Color.WHITE, Color.BLACK};
    public int mode = 1;
    public int activeIndex = -1;
    public int draftCategory = -1;
    public boolean dirty = false;
    public boolean isVisible = true;
    public boolean flipped = false;
    public int[] cellIndexes = null;
    public GridCollageImageView[] slots = null;
    public boolean isAnimating = false;
    public int dayOfMonth = 0;
    public long debugTime = 0L;
    public int pendingCount = 0;
    public int pendingIndex = -1;
    public String[] imagePaths2 = null;
    public ArrayList<String> effectNames = new ArrayList<>();
    public String selectedEffectId = "-1";
    public boolean isDirty = false;
    public Toast toast = null;
    public int question_index = 0;
    public int currentPage = 1;
    public boolean firstRun = true;
    public int draftId = -1;
    public boolean exitAfterSave = false;
    public ArrayList<CollageItem> collageItems = new ArrayList<>();
    public boolean hasCallingPackage = false;
    public boolean fromDraftBundle = false;
    public boolean isEditAction = false;
    public boolean fromFileManager = false;
    public boolean fromGallery = false;
    public boolean fromGalleryPackage = false;
    public boolean isAligned = false;
    public boolean isFlipped = false;
    public boolean isCropMode = false;
    public int lastSelectedId = -1;
    public ListPopupWindow fontPopup = null;
    public ArrayList<Message> pendingMessages = new ArrayList<>();
    public int dbId = -1;
    public int itemToLoadIndex = 0;
    public LoadImagesTask loadTask = null;
    public boolean isFontListShown = false;
    public boolean isColorListShown = false;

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

    public static class ArcLockView extends View {
        public ArcLockView(ParentCollageActivity activity) {
            super(activity);
            this.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ParentCollageActivity.hideArcLock((ParentCollageActivity) ArcLockView.this.getContext());
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration conf = getResources().getConfiguration();
        canvasWidth = conf.orientation;
        canvasHeight = conf.smallestScreenWidthDp;
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        setContentView(getLayoutId());
        initToolbar();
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

        this.collageHandler = new CollageHandler(this);

        loadIntentState(getIntent());

        Intent e = getIntent();
        if (e.getAction() != null) {
            this.isEditAction = e.getAction().equals(Intent.ACTION_EDIT);
            if (this.isEditAction) {
                e.putExtra("FromActionEdit", true);
            }
            this.isFlipped = e.getAction().equals(Intent.ACTION_SEND);
            if (this.isFlipped) {
                e.putExtra("FromActionSend", true);
            }

            this.isCropMode = e.getAction().equals(Intent.ACTION_SEND_MULTIPLE);
            if (this.isCropMode) {
                e.putExtra("FromActionSendMultiple", true);
            }

        }
        this.exitAfterSave = e.getBooleanExtra("INTENT_EXIT_AFTER_SAVE", false);
        this.callingPackage = e.getStringExtra("CallingPackageName");
        this.hasCallingPackage = this.callingPackage != null;
        this.fromGalleryPackage = "com.bramerel.gallery".equals(this.callingPackage);
        if (e.hasExtra("CollageStringPathArray")) {
            this.fromGallery = getIntent().getBooleanExtra("PhotoGallery", false);
            if (Intent.ACTION_MAIN.equalsIgnoreCase(getIntent().getAction())) {
                this.callingPackage = "com.bramerel.gallery";
                this.isAligned = true;
            }
            this.fromFileManager = getIntent().getBooleanExtra("PhotoFileManager", false);
            this.flipped = getIntent().getBooleanExtra("PhotoCollagePromotion", false);
            this.pendingIndex = getIntent().getIntExtra("PhotoCollageNotifyID", -1);
            this.debugTime = getIntent().getLongExtra("PhotoCollageDebugTime", 0L);
            ArrayList a = getIntent().getStringArrayListExtra("CollageStringPathArray");
            if (a == null) {
                a = new ArrayList<>();
            }
            if (a.size() <= 9) {
                this.originalReturnIds = a;
            } else {
                this.originalReturnIds = new ArrayList<>(a.subList(0, 9));
            }

            if (this.flipped) {
                this.restoreDateTaken();
                if (e.hasExtra("db_id")) {
                    this.dbId = e.getIntExtra("db_id", -1);
                    this.prepareDraftValues(this.dbId);
                }
            }

            this.setImagePaths(originalReturnIds.toArray(new String[originalReturnIds.size()]));
        } else if (e.hasExtra("REEDIT")) {

            isAnimating = true;
            this.handleIntent(e);
            if (this.originalReturnIds == null) {
                this.originalReturnIds = new ArrayList<>(this.imagePaths2.length);
            }
            Collections.addAll(this.originalReturnIds, this.imagePaths2);
        } else if (e.hasExtra("draft")) {
            this.isDraft = true;
            this.currentMode = getIntent().getIntExtra("draft", -1);
            if (isDraft) {
                savedInstanceState = getIntent().getBundleExtra("draft_bundle");
                this.draftId = getIntent().getIntExtra("draft_id", -1);
                this.draftCategory = savedInstanceState.getInt("DRAFT_CATEGORY", -1);
                this.fromDraftBundle = savedInstanceState.getBoolean("FROM_DRAFT_BUNDLE", false);
                this.currentFilePath = savedInstanceState.getString("DRAFT_THUMBNAIL");
                this.inProgress = savedInstanceState.getBoolean("filter", false);
                this.lastSelectedId = savedInstanceState.getInt("INTENT_EXTRA_MY_WORKS_ID", -1);
                this.exportPath = savedInstanceState.getString("title");
                if (inProgress)
                    this.dirty = true;
            }

        }

        if (e.hasExtra("request_save_location")) {
            picturesDir = new File(e.getStringExtra("request_save_location"));
        }

        if (e.hasExtra("request_save_filename")) {
            outputPath = e.getStringExtra("request_save_filename");
        }

        this.setPanelVisibility(View.GONE, View.GONE, View.GONE);
        setMenuStates(false, false, false);
        if (savedInstanceState != null) {
            this.pendingBundle = savedInstanceState;
            restoreState(savedInstanceState);
        }

        if (this.isDraft && this.draftCategory != -1) {
            this.restoreDateTaken();
        }

        if (this.imagePaths2 == null) {
            this.imagePaths2 = new String[0];
            super.onBackPressed();
        } else if (this.imagePaths2.length == 0)
            super.onBackPressed();

        this.resetEditor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
        this.saveStateBundle(this.savedState = new Bundle());

        this.releaseViews();

        FontListAdapter.clearCache();
        this.filterController = null;
        this.pendingMessages.clear();
        this.collageHandler = null;

        if (this.handlerThread != null) {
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
        setIntent(intent);
        this.reloadFiles();
    }

    @Override
    public void onPause() {
        super.onPause();

        ActivityStatsHelper.onActivityPaused(this);
        this.collageHandler.removeMessages(2);
        this.clearDragState();

    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityStatsHelper.onActivityResumed(this);
        if (FontListAdapter.getCache() == null)
            this.loadFonts();
        else
            this.filterController.bind(this);

        if (this.collageHandler.isDetached()) {
            this.collageHandler = new CollageHandler(this);
        }

        // Re-post pending messages that the handler no longer holds
        if (this.pendingMessages.size() > 0) {
            for (int b = 0; b < this.pendingMessages.size(); b++) {
                Message p = this.pendingMessages.get(b);
                if (!this.collageHandler.hasMessages(p.what, p.obj)) {
                    Message a = Message.obtain(collageHandler, 2);
                    a.obj = p.obj;
                    this.collageHandler.sendMessageDelayed(a, 1L);
                }
            }
        }

        if (ImageUtils.consumeUpdateStickerFlag(this) && this.editorPanel != null) {
            this.initStickerPanel(this.editorPanel.getId(currentPage));
            this.attachStickerList(this.editorPanel, this.frameScroll);
        }

        if (this.fontPopup != null && this.fontPopup.isShowing()) {
            this.fontPopup.dismiss();
        }

        this.setupBackButton();
        this.findViewById(com.bramerel.in.photo.collage.R.id.return_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!ParentCollageActivity.isSavePending(ParentCollageActivity.this)) {
                    ParentCollageActivity.this.setResult(RESULT_CANCELED);
                    ParentCollageActivity.this.finish();
                }
            }
        });

        removeInvalidItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.savedState != null) {
            outState.putAll(this.savedState);
            this.savedState = null;
        } else {
            this.saveStateBundle(outState);
        }

        outState.putInt("tapimageindex", this.imagePathIndex);
        outState.putBoolean("template_visible", this.alignPanelButton.isSelected());
        outState.putInt("INTENT_TEMPLATE_INDEX", this.getTemplateIndex());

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
        if (hasFocus) {
            this.addItemsToLayout(this.getItems(), this.getCollageLayout());
            if (this.isVisible) {
                this.isVisible = false;
            }
            DecorateItemView _dragView = this.findSelectedView(this.getItems());
            if (_dragView != null) {
                _dragView.attachView(this, this.getCollageLayout());
            }
        }
    }

    public static int countImages(ParentCollageActivity activity, ArrayList list) {
        return activity.countSelectedItems(list);
    }

    public static boolean setPreviewReady(ParentCollageActivity activity, boolean ready) {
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
                    if (fulldir.isDirectory())
                        list.addAll(listImagePaths(fulldir.getPath()));
                    else if (!fulldir.getName().equalsIgnoreCase("sticker.json"))
                        list.add(fulldir.getPath());
                }
            }
        }
        if (list != null)
            Collections.sort(list);

        return list;
    }

    private void setSelectedEffect(String effectId) {
        this.selectedEffectId = effectId;
    }

    private void initStickerPanel(String stickerId) {
        this.computeContainerMargin();
        ArrayList list = new ArrayList<>();
        String[] arreff = new String[] {
                "st02092315010", "st02092315009", "st02092315005", "st02092315007",
                "st02092415001"
        };
        int index = 0;
        while (index < arreff.length) {
            String id = arreff[index];
            if (!getSharedPreferences("SHARE_PREF_PRELOAD_STICKERS", 0).getBoolean("SHARE_PREF_KEY_STICKER_DELETED" + id, false))
                list.add(new StickerInfo2(id, Boolean.valueOf(true)));

            ++index;
        }
        int i = 0, size = 0;
        while (i < list.size()) {
            StickerInfo2 si = (StickerInfo2) list.get(i);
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
        this.editorPanel = new SubStickerListView(this, containerMargin, this, new Runnable() {

            @Override
            public void run() {
                ParentCollageActivity.getScrollView(ParentCollageActivity.this).removeAllViews();
                ParentCollageActivity.getScrollView(ParentCollageActivity.this).addView(ParentCollageActivity.getEditorPanel(ParentCollageActivity.this));
                ParentCollageActivity.this.refreshLayout2();
            }
        });

    }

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

    @SuppressLint("RtlHardcoded")
    private void alignTextItem(int alignment) {
        DecorateItemView idTextView = getSelectedTextView();
        if (idTextView != null && idTextView.getType() == 10) {
            DecorateTextView dtv = idTextView.getTextView();
            String txt = dtv.getText().toString();
            if (dtv.getOrientationType() == 2) {
                this.showTextRotateDialog();
            }

            if (alignment == 1) {
                dtv.setGravity(3);
                setAlignmentFlags(true, false, false, false);
            } else if (alignment == 2) {
                dtv.setGravity(17);
                setAlignmentFlags(false, true, false, false);
            } else if (alignment == 3) {
                dtv.setGravity(5);
                setAlignmentFlags(false, false, true, false);
            }
            dtv.setText(txt);

            DecorateItemView.removeEditButtons(getCollageLayout());
            idTextView.attachView(this, getCollageLayout());
            CollageElementUtil.updateTextElement(idTextView, getItems(), findIndexById(idTextView.getId()));
        }
    }

    private void applyTextOrientation(int orientations) {

        DecorateItemView idTextViewBack = getSelectedTextView();
        if (idTextViewBack != null && idTextViewBack.getType() == 10) {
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

    public FontListAdapter getSessionHolder() {

        return this.filterController != null ? this.filterController : null;
    }

    public ListView getListView() {
        return this.fontListView != null ? this.fontListView : null;
    }

    public int getImageCount() {
        return this.imagePaths2.length;
    }

    public SeekBar getFirstSeekBar() {
        return colorAlphaSeekBar;
    }

    public SeekBar getPreviewLoader() {
        return null;
    }

    public SeekBar getSecondSeekBar() {
        return colorShadowSeekBar;
    }

    public SeekBar getThirdSeekBar() {
        return bgAlphaSeekBar;
    }

    public View getColorPreviewView() {
        return colorPreview;
    }

    public void beginSave() {
        this.isFontListShown = false;
        this.isColorListShown = true;

        this.getEditController().endEditing();
        this.findViewById(com.bramerel.in.photo.collage.R.id.rl_save).setVisibility(View.VISIBLE);
        this.saveLabel.setText(com.bramerel.in.photo.collage.R.string.saving_upper);
        this.saveProgressButton.setVisibility(View.VISIBLE);
        this.previewImg.setVisibility(View.INVISIBLE);

        this.getPreviewLayout().setDrawingCacheEnabled(true);
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
        }
        this.previewBitmap = Bitmap.createBitmap(this.getPreviewLayout().getDrawingCache());
        this.getPreviewLayout().setDrawingCacheEnabled(false);

        this.getPreviewLayout().setVisibility(View.INVISIBLE);
        this.collageRoot.setVisibility(View.INVISIBLE);
        this.lockImg.setVisibility(View.VISIBLE);
        this.lockImg.setImageBitmap(this.previewBitmap);
        this.saveProgressButton.setProgress(0);
        this.layoutShareViews(
                this.findViewById(com.bramerel.in.photo.collage.R.id.rl_save),
                this.findViewById(com.bramerel.in.photo.collage.R.id.grid_collage_main_container),
                400);
    }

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

    public void showResolutionDialog(final int mode) {

        if (this.progressDialog != null && this.progressDialog.isShowing()) return;
        final int displayResolution = getSharedPreferences("SHARE_PREF", 0).getInt("PREFER_PICTURE_RESOLUTION", -1);
        final int setPicturePath = getSharedPreferences("SHARE_PREF", 0).getInt("PREFER_PICTURE_PATH", 0);

        if (displayResolution == -1 || mode == 1) {
            ImageUtils.showSavingResolutionDialog(this, new SelectionDialog.SingleChoiceCallback() {

                @Override
                public boolean onSelection(SelectionDialog dialog, View view, int which, CharSequence text) {
                    ItemSelectedListener l = new ItemSelectedListener();
                    int sizeToSet = ParentCollageActivity.this.getResources()
                            .getIntArray(com.bramerel.in.photo.collage.R.array.picture_resolution_list)[which];
                    ParentCollageActivity.setSizeOf(ParentCollageActivity.this, sizeToSet, l.selectedPosition);
                    return false;
                }
            }, displayResolution);
        } else
            this.applyPictureSettings(displayResolution, setPicturePath);
    }

    public void switchToPage(int index) {
        if (index == 0) {
            if (!ImageUtils.shouldShowRationale(this, 2)) return;
            this.resetState();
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
        if (this.colorListener != null) {
            this.colorListener.onColorChanged();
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
}
