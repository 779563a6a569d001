package com.bramerel.in.photo.collage.app;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;

import com.dd.CircularProgressButton;
import com.bramerel.in.photo.arcmenu.ArcMenu;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageExporter;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.CollageLayoutInfo;
import com.bramerel.in.photo.collage.ColorAdapter;
import com.bramerel.in.photo.collage.ColorChangeListener;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.FontListAdapter;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared base for the collage editor screens. It holds the editor's view references and selection
 * state and the listeners for font, color, alpha and text background edits, which write changes
 * both to the live views and to the stored collage elements.
 */
public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener, SubStickerListView.CellClickListener, GridCell.ImageSelectionListener, CollageActionListener, ActionListener, CollageHandler.OnGestureListener {

    /**
     * Click target that hides the arc lock through the hosting activity; the constructor only
     * accepts a ParentCollageActivity, so the cast on getContext holds.
     */
    public static class ArcLockView extends View {
        public ArcLockView(ParentCollageActivity context) {
            super(context);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideArcLock((ParentCollageActivity) getContext());
                }
            });
        }
    }

    /**
     * Overlay that swallows touches to the views below it; a click closes the edit controller.
     */
    public static class TouchBlockerView extends View {
        public TouchBlockerView(ParentCollageActivity context) {
            super(context);
            setOnTouchListener(new OnTouchListener() {
                @Override public boolean onTouch(final View view, final MotionEvent e) {
                    // Returning true consumes every touch, so views under this blocker receive
                    // none while it is shown.
                    return true;
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dismiss is posted to the looper of the thread that handles the click
                    // instead of running inside the click callback itself.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            final ParentCollageActivity m = (ParentCollageActivity) getContext();
                            if(m!=null) {
                                m.getEditController().dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    public static final int MODE_TEXT_SIZE = 3;
    public static final int MODE_TEXT_SPACING = 4;
    /**
     * Request codes stay below 65536, because AppCompat activities only accept request codes that
     * fit in the low 16 bits.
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
    /**
     * MODE_COLLAGE_SINGLE and MODE_SINGLE share the value 1, as do the two multi modes with 2, so
     * either name matches the same mode value.
     */
    public static final int MODE_COLLAGE_SINGLE = 1;
    public static final int MODE_COLLAGE_MULTI = 2;
    public static LinearLayout bottomBar2;
    public static LinearLayout bottomBar3;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;
    public static final int STATE_DRAGGING = 3;
    public static final int STATE_RESIZING = 4;
    public static final int DEFAULT_PADDING = 5;
    public static final int STATE_EDITING = 7;
    /**
     * Fixed view ids run from 880001 to 880011 with ARC_VIEW_ID and ID_SECOND_VIEW filling 880002
     * and 880003, so every value in the range is used once; a new fixed id must not reuse one of
     * them.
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
    public static final int ID_COUNTER_START = 660001;
    public static final String PACKAGE_NAME_COLLAGE = "com.bramerel.in.photo.collage";
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final Integer ARC_VIEW_ID = 880002;
    public static final Integer ID_SECOND_VIEW = 880003;
    public static final int[] arcMenuIconResIds = new int[]{R.drawable.photo_collage_arcmenu_replace, R.drawable.photo_collage_arcmenu_lock, R.drawable.photo_collage_arcmenu_filters, R.drawable.photo_collage_arcmenu_mirror};
    public static String folderName ="TopPicCollage";
    /**
     * Public Pictures directory plus folderName; the relative path below builds the same location
     * without the storage root.
     */
    public static File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) .getPath() + "/" + ParentCollageActivity.folderName);
    public static File filesDir = new File("/data/data/com.bramerel.in.photo.collage/files/");
    public static String publicPicturesRelativePath = Environment.DIRECTORY_PICTURES + "/" + ParentCollageActivity.folderName;
    /**
     * Static, so one flag is shared by every instance in the process.
     */
    public static boolean isExporting = false;
    public DisplayMetrics displayMetrics;
    public LinearLayout alphaPanel;
    public LinearLayout frameListLayout;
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
    public CollageHandler mainHolder;
    public LinearLayout filterLayout;
    public HorizontalScrollView frameScroll;
    public GridView filterGrid;
    public SubStickerListView stickerListView;
    public ColorAdapter colorAdapter;
    public CollageLayoutInfo layoutInfo;
    public Bundle savedState;
    public int filterIndex;
    public RelativeLayout effectPanelLayout;
    public Dialog progressDialog;
    public FrameLayout collageLayout;
    public RelativeLayout animToolsLayout;
    public ArrayList<String> photoPaths;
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
    public HandlerThread handlerThread;
    public CircularProgressButton saveProgressButton;
    public Handler threadHandler;
    public Bundle pendingBundle;
    public RelativeLayout collageContainer;
    public ProgressDialog loadingDialog;
    public int containerMargin;
    public int lastTouchX;
    public GridCell gridCell;
    public int lastTouchY;
    public ColorChangeListener editorState;
    public int startX;
    public ArrayList<String> listOfArray;
    public Handler mainHandler;
    public Integer pathTypeIndex;
    public Typeface currentTypeface;
    public LinearLayout previewLayout;
    public View overlayView;
    public boolean exitAfterSave;
    public ActionBar actionBar;
    public LinearLayout bottomPanel;
    public ImageView previewImage;
    public CollageExporter exporter;
    public ImageView cancelImage;
    public TextView headerText;
    public ImageView lockIcon;
    public RelativeLayout deleteLayout;
    public Bitmap previewBitmap;
    public RelativeLayout layoutLogo;
    public RelativeLayout editTextLayout;
    public ValueAnimator animator;
    public RelativeLayout undoLayout;
    public ImageButton actionButton;
    public AnimatorSet animatorSet;
    public RelativeLayout copyLayout;
    public TextView footerText;
    public AnimatorSet animatorSet2;
    public ColorChangeListener activeTextEditor;
    public RelativeLayout mainTextPanel;
    public String currentFontName;
    public HorizontalScrollView scrollView;
    public Toolbar toolbar;
    public RelativeLayout mainStickerPanel;
    public int fontIndex;
    public LinearLayout listContainer;
    public Button alignLeftButton;
    public ListView fontListView;
    public ArcMenu arcMenu;
    public Button alignCenterButton;
    public FontListAdapter fontAdapter;
    public ImageView[] colorIcons;
    public Button alignRightButton;
    public LinearLayout bottomSheet;
    public ImageView[] textBgIcons;
    public Button boldButton;
    public SeekBar sizeSeekBar;
    public LinearLayout rightPanel;
    public Button italicButton;
    public int requestedIndex;
    public SeekBar spacingSeekBar;
    public Button underlineButton;
    public LinearLayout alignButtonsLayout;
    public int pageCount;
    public TextView tvHint1;
    public SeekBar borderSeekBar;
    public DragView dragView;
    public TextView tvHint2;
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
    /**
     * getClass returns the concrete subclass, since this class is abstract, so the name is never
     * "ParentCollageActivity".
     */
    public final String className = getClass().getSimpleName();
    public boolean dirty = false;
    public int draftCategory = -1;
    public boolean isDraft = false;
    public boolean inProgress = false;
    public boolean hasResult = false;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public int stateIndex = 0;
    public boolean isBusy = false;
    /**
     * Starts at ID_COUNTER_START, so generated ids sit 220000 below ID_BASE_IMAGE_VIEW (880001 -
     * 660001) and cannot reach the fixed ids until that many have been handed out.
     */
    public AtomicInteger viewIdCounter = new AtomicInteger(660001);
    public boolean changed = false;
    /**
     * -1 is the same ARGB value as 0xffffffff.
     */
    public int[] colors = {-1, 0xff000000};
    /**
     * Starts as 1, which is MODE_SINGLE.
     */
    public int mode = 1;
    public int activeIndex = -1;
    public int currentMode = -1;
    public boolean isAligned = false;
    public boolean isVisible = true;
    public DecorateItemView[] textViews = null;
    public boolean isFlipped = false;
    public int[] cropRect = null;
    public GridCollageImageView[] gridImages = null;
    public boolean isCropMode = false;

    /**
     * Six text background drawables, and fifteen style backgrounds below; the position in each
     * array is the background index.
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
    public int lastSelectedId = -1;
    public int hoverIndex = 0;
    public String[] photoNames = null;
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
    /**
     * A string "-1" is used rather than null to mean no path is selected.
     */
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
    public ArrayList<CollageItem> collageItems = new ArrayList<>();
    public CollageElementUtil activeFrame = null;
    public boolean fromFileManager = false;
    public boolean fromGallery = false;
    public boolean fromGalleryPackage = false;
    public boolean fromCamera = false;
    public boolean hasCallingPackage = false;
    public boolean isSaveRequested = false;
    public boolean isFontListShown = false;
    public boolean isColorListShown = false;
    public boolean isRecreated = false;
    public boolean flipped = false;
    public boolean isSnapEnabled = true;
    public boolean hasPendingAction = false;
    public int dbId = -1;
    public ListPopupWindow fontPopup = null;
    public ArrayList<Message> msgQueue = new ArrayList<>();
    public int panelIndex = -1;
    public int loopIndex = 0;
    public PhotoLoadTask loadTask = null;
    public boolean isPanelShown = false;
    public boolean isMenuShown = false;

    // Applies the chosen font to the selected text item and to its linked copies
    public AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final int selectedIndex = countImages(ParentCollageActivity.this, getSelectedItems(ParentCollageActivity.this));
            if (selectedIndex >= 0) {
                final CollageItem item = (CollageItem) getSelectedItems(ParentCollageActivity.this).get(selectedIndex);
                final int itemId = item.getViewId();
                View view2 = findViewById(itemId);
                if (view2 != null) {
                    if (getFilterController(ParentCollageActivity.this) != null) {
                        final DecorateItemView decorateView = (DecorateItemView) view2;
                        DecorateTextView textView = decorateView.getTextView();
                        float oldSize = textView.getTextSize();
                        String typefaceName = getFilterController(ParentCollageActivity.this).getTypefaceName(position);
                        Typeface typeface = getFilterController(ParentCollageActivity.this).getTypeface(position);
                        decorateView.setTypefaceName(typefaceName);
                        textView.setTypeface(typeface);
                        int padding = getResources().getDimensionPixelSize(R.dimen.collage_padding_outside_size);
                        int buttonSize = getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);
                        int defaultSize = getResources().getInteger(R.integer.decorate_text_default_size);
                        int textSizePx = ImageUtils.dpToPx(getApplicationContext(), (float) defaultSize);

                        // A non-positive size falls back to the default text size converted from
                        // dp, so the fit below always starts from a usable size.
                        if (oldSize <= 0) {
                            oldSize = textSizePx;
                        }

                        // The text is fitted to the container minus padding on both sides and one
                        // button width; with a 1080 px wide container, 20 px padding and a 60 px
                        // button the width limit is 1080 - 40 - 60 = 980 px.
                        ParentCollageActivity.this.fitTextToBounds(decorateView, getCollageContainer(ParentCollageActivity.this).getWidth() - 2 * padding - buttonSize, getCollageContainer(ParentCollageActivity.this).getHeight() - 2 * padding - buttonSize, oldSize);
                        getFilterController(ParentCollageActivity.this).setSelectedPosition(position);
                        getFilterController(ParentCollageActivity.this).notifyDataSetInvalidated();
                        // Runs once, after the next layout pass, so the buttons are placed around
                        // the view's new size; the listener removes itself so later layouts do not
                        // move them again.
                        decorateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                decorateView.placeButtons(ParentCollageActivity.this, getCollageLayout());
                                decorateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                        // The stored element is updated after the typeface and size change, so it
                        // records the new font.
                        CollageElementUtil.updateTextElement(decorateView, getSelectedItems(ParentCollageActivity.this), selectedIndex);
                        CollageItem[] childItems = item.getChildItems();

                        // Linked child items get the same typeface name and typeface but are not
                        // refitted or persisted here.
                        if (childItems != null) {
                            for (int i = 0; i < childItems.length; i++) {
                                CollageItem childItem = childItems[i];
                                final DecorateItemView childView = (DecorateItemView) findViewById(childItem.getViewId());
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

    public View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // All icons are reset first so exactly one shows the selected drawable afterwards.
            for (int i = 0; i < colorIcons.length; i++) {
                colorIcons[i].setImageResource(R.drawable.pc_text_color_fg);
            }

            DecorateItemView decorateView = getSelectedTextView();
            DecorateTextView textView = decorateView.getTextView();
            // The clicked view's tag must be a decimal index inside colorIcons; parseInt throws on
            // anything else.
            int colorIndex = Integer.parseInt(view.getTag().toString());
            colorIcons[colorIndex].setImageResource(R.drawable.pc_text_color_fgselected);
            decorateView.setmColorIndex(colorIndex);

            // Tags 0 to 12 each set a fixed text color; a larger tag marks the icon and stores the
            // index but leaves the color as it was.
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

    public SeekBar.OnSeekBarChangeListener alphaSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags write alphas, so a setProgress call that syncs the bar to a newly
            // selected item leaves that item unchanged.
            if (fromUser) {
                DecorateItemView decorateView = ParentCollageActivity.this.getSelectedTextView();
                // Only type 10 views, which the update calls below handle as text, take alpha
                // changes.
                if (decorateView != null && decorateView.getType() == 10) {
                    float[] alphas = decorateView.getAlphas();
                    // Text alpha maps 0..100 progress to 0.0..1.0; progress 75 gives 0.75.
                    if (bar.equals(getTextAlphaSeekBar(ParentCollageActivity.this))) {
                        alphas[0] = progress / 100.0F;
                    } else if (bar.equals(getTextBgAlphaSeekBar(ParentCollageActivity.this))) {
                        alphas[1] = progress;
                    }
                    ParentCollageActivity.this.applyTextAlphas(decorateView, alphas);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The element is persisted once, when the drag ends, instead of on every progress
            // step.
            DecorateItemView decorateView = (DecorateItemView) findViewById(findSelectedViewId(getSelectedItems(ParentCollageActivity.this)));
            if (decorateView != null) {
                // Type 10 is stored as text, 11 as sticker and 12 as shape; any other type is not
                // stored.
                switch (decorateView.getType()) {
                    case 10:
                        CollageElementUtil.updateTextElement(decorateView, getItems(), indexOfViewId(decorateView.getId()));
                        break;
                    case 11:
                        CollageElementUtil.updateStickerElement(decorateView, getItems(), indexOfViewId(decorateView.getId()));
                        return;
                    case 12:
                        CollageElementUtil.updateShapeElement(decorateView, getItems(), indexOfViewId(decorateView.getId()));
                        return;
                    default:
                        return;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };

    public SeekBar.OnSeekBarChangeListener itemSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Progress goes to every selected item whose view still exists and is itself in the
            // selected state.
            if (fromUser && getSelectedItems(ParentCollageActivity.this) != null
                    && !getSelectedItems(ParentCollageActivity.this).isEmpty()) {
                for (int i = 0; i < getSelectedItems(ParentCollageActivity.this).size(); i++) {
                    DecorateItemView decorateView = (DecorateItemView) findViewById(((CollageItem) getSelectedItems(ParentCollageActivity.this).get(i)).getViewId());
                    if (decorateView != null && decorateView.isSelected()) {
                        CollageItem item = (CollageItem) getSelectedItems(ParentCollageActivity.this).get(i);
                        applyProgress(ParentCollageActivity.this, item, decorateView, progress);
                    }
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            DecorateItemView decorateView = (DecorateItemView) findViewById(findSelectedViewId(getSelectedItems(ParentCollageActivity.this)));
            // Only text items are persisted when the drag ends; other types keep only the live
            // view change.
            if (decorateView != null && decorateView.getType() == 10) {
                CollageElementUtil.updateTextElement(decorateView, getItems(), indexOfViewId(decorateView.getId()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };

    public View.OnClickListener textBgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every icon loses its highlight and padding before the chosen one gets both, so only
            // one shows as selected.
            for (int i = 0; i < textBgIcons.length; i++) {
                textBgIcons[i].setBackgroundResource(0);
                textBgIcons[i].setPadding(0, 0, 0, 0);
            }
            int bgIndex = Integer.parseInt(view.getTag().toString());
            textBgIcons[bgIndex].setBackgroundResource(R.drawable.pc_text_bg_selected);
            int padding = getResources().getDimensionPixelSize(R.dimen.sub_text_bg_p);
            textBgIcons[bgIndex].setPadding(padding, padding, padding, padding);
            DecorateItemView decorateView = getSelectedTextView();
            selectTextBackground(bgIndex);
            // The background is applied at full alpha, 1.0.
            applyTextBackground(decorateView, bgIndex, 1.0F);
            // The index is stored on the view before the element is updated from that view.
            decorateView.setmBgIndex(bgIndex);
            CollageElementUtil.updateTextElement(decorateView, getItems(), indexOfViewId(decorateView.getId()));
        }
    };
}
