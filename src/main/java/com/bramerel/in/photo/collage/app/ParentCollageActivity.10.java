package com.bramerel.in.photo.collage.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import com.bramerel.in.photo.arcmenu.ArcMenu;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageCellView;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.EffectAdapter;
import com.bramerel.in.photo.collage.ImageSelector;
import com.bramerel.in.photo.collage.PanelHolder;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.ui.DragView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener,
        CollageCellView.CellClickListener, ImageSelector.ImageSelectionListener, CollageActionListener,
        ActionListener, CollageHandler.Callback {
    public final String className = getClass().getSimpleName();
    public boolean inProgress = false; // while set, touches on the collage are consumed and ignored
    public boolean hasResult = false;
    public ActionBar actionBar;
    public Toolbar toolbar;
    public TextView captionText;
    public TextView label2Text;
    public RelativeLayout borderToolsLayout;
    /**
     * AtomicInteger keeps each id it hands out unique even across threads.
     */
    public AtomicInteger idCounter = new AtomicInteger(660001);
    public ImageView cancelImage;
    public ImageView previewImage;
    public ImageView[] bottomImageViews;
    /**
     * This is static, so all instances share it, and it must be assigned before the first touch
     * reaches DragTouchListener.
     */
    public static LinearLayout bottomBar3;
    public RelativeLayout leftLayout;
    public LinearLayout bottomBar4;
    public AnimatorSet animatorSet;
    public ValueAnimator animator;
    public int[] colors = {Color.WHITE, Color.BLACK};
    public String currentFontName;
    public Typeface currentTypeface;
    public PanelHolder mainHolder;
    public int selectedIndex;
    public int activeIndex = -1;
    public boolean dirty = false;
    public SeekBar bgAlphaSeekBar;
    public static final int DEFAULT_PADDING = 5;
    public boolean isVisible = true;
    public View overlayView;
    public Button actionButton;
    public CollageItem[] collageItems = null;
    public boolean pendingChange = false;
    public int currentMode = 0;
    public int currentState = 0;
    public int[] cellIndexes = null;
    public String feedText;
    public int maxColumns = 8;
    public ArrayList<String> effectNames = new ArrayList<>();
    public GridCollageImageView[] gridImageViews = null;
    public int[] cropRect = null;
    public int[] touchDownLocation = new int[2];
    public Rect dragBounds = null;
    public Rect clipBounds = null;
    public DragView dragView;
    public boolean isCropping = false;
    public boolean isResizing = false;
    /**
     * -1 while no drag is in progress, and reset to -1 on up and cancel.
     */
    public int hoverIndex = -1;
    public int lastTarget = -1;
    public Toast toast = null;
    public int draftId = -1;
    public ArrayList<String> originalReturnIds;
    public boolean fromDraftBundle = false;

    /**
     * All four animations run together for the same duration. The heights are read now, so the
     * views must already be laid out, and a hiding view of zero height makes the ratio infinite.
     * For example, with a layout of 1600, a showing view of 400, padding 0, a toolbar of 100 and a
     * hiding view at y 250 that is 1000 tall: offset is 150, available is 1200, and ratio is (1200
     * - 150 - 100 - 150) / 1000 = 0.8.
     */
    public void animateTransition(View showingView, View hidingView, float bottomPadding, int duration) {
        showTouchBlocker();
        int[] location = new int[2];
        hidingView.getLocationOnScreen(location);
        int toolbarHeight = findViewById(R.id.toolbar).getHeight();
        int layoutHeight = findViewById(R.id.photo_collage_activity_layout).getHeight();
        int offset = location[1] - toolbarHeight;
        float available = layoutHeight - showingView.getHeight() - bottomPadding;
        // scale the hiding view so that it fits into the space left above the showing view
        float ratio = (available - (float) offset - toolbarHeight - (float) offset) / hidingView.getHeight();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(hidingView, "scaleX", ratio);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(hidingView, "scaleY", ratio);
        // Pivoting at the horizontal screen centre and the top edge makes the view shrink toward
        // its top centre.
        hidingView.setPivotX(getWindowManager().getDefaultDisplay().getWidth() * 0.5f);
        hidingView.setPivotY(0f);

        showingView.setVisibility(View.VISIBLE);
        // The showing view slides up from one full height below its place to bottomPadding above
        // it.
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
     * The stored value is the array entry at the selected position, so the spinner must list
     * exactly as many items as R.array.picture_resolution_list.
     */
    public class PictureResolutionListener implements AdapterView.OnItemSelectedListener {
        public int selectedResolution = 0;

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            int[] resolutions = ParentCollageActivity.this.getResources().getIntArray(R.array.picture_resolution_list);
            selectedResolution = resolutions[arg2];
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public int selectedPosition = 0;

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            selectedPosition = arg2;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * target is matched as a substring of each activity's class name, and the first match is
     * launched directly. With no match the chooser is used, and the toast is skipped when target
     * is "more".
     */
    private void shareToPlatform(String target, String text, int requestCode, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            File file = new File(currentFontName);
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
     * The test uses screen coordinates and measured size, and it includes all four edges.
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

    private boolean isOverLimit(int value) {
        // The check is strictly greater, so 1000 itself is within the limit.
        return value > 1000;
    }

    private boolean isEditable() {
        return false;
    }

    private void clearState() {
    }

    public class DragTouchListener implements View.OnTouchListener {
        public boolean moved;
        public float totalDx = 0, totalDy = 0;
        public float[] lastPoint = new float[2];
        public float dx = 0, dy = 0;
        public int touchedIndex = -1;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (inProgress)
                return true;
            // Masking drops the pointer-index bits, so a second finger matches ACTION_POINTER_DOWN
            // whichever pointer it is.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownLocation[0] = (int) (event.getRawX());
                    touchDownLocation[1] = (int) (event.getRawY());

                    lastPoint[0] = event.getRawX();
                    lastPoint[1] = event.getRawY();
                    dx = dy = 0;
                    totalDx = totalDy = 0;
                    touchedIndex = -1;
                    isCropping = false;
                    isResizing = false;
                    lastTarget = indexOfImageView(view);
                    if (view instanceof GridCollageImageView) {
                        // The second finger flags a resize, and DragLongClickListener will not
                        // start a drag while this flag is set. It stays set until the next
                        // ACTION_DOWN clears it.
                        if (bottomBar3.getVisibility() == View.INVISIBLE) {
                            setBottomBarVisible(false);
                            setPreviewReady(ParentCollageActivity.this, true);
                        }
                        if (GridCollageImageView.sScaleLocked) {
                        }
                    }
                    // Returning false leaves the event to the view itself, which the long-click
                    // detection behind DragLongClickListener needs.
                    return false;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    isResizing = true;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Any move beyond 10 px on either axis marks the gesture as a crop, which also
                    // blocks the long-press drag. While sScaleLocked is set, lastPoint advances on
                    // every move, so the 10 px are measured between events. Otherwise they are
                    // measured from the down point.
                    isCropping = Math.abs(lastPoint[0] - event.getRawX()) > 10 ||
                            Math.abs(lastPoint[1] - event.getRawY()) > 10;
                    if (GridCollageImageView.sScaleLocked) {
                        moved = true;
                        dx = event.getRawX() - lastPoint[0];
                        dy = event.getRawY() - lastPoint[1];
                        totalDx += dx;
                        totalDy += dy;
                        lastPoint[0] = event.getRawX();
                        lastPoint[1] = event.getRawY();
                        if (clipBounds != null) {
                            // The thumbnail rectangle is two thirds of the view's size, centred on
                            // the down point and shifted by the accumulated drag. For example, a
                            // view 300 wide, a down x of 500 and a totalDx of 40 give left 440 and
                            // right 640.
                            int left = touchDownLocation[0] - (view.getWidth() / 3) + (int) (totalDx);
                            // The selectedIndex offset is taken off vertically, the same way
                            // DragLongClickListener applies it, so both rectangles share one
                            // frame.
                            int top = touchDownLocation[1] - (view.getHeight() / 3) + (int) (totalDy) - selectedIndex;
                            int right = touchDownLocation[0] + (view.getWidth() / 3) + (int) (totalDx);
                            int bottom = touchDownLocation[1] + (view.getHeight() / 3) + (int) (totalDy) - selectedIndex;
                            clipBounds.set(left, top, right, bottom);
                        }

                        dragView.setThumbnailRect(clipBounds);
                        touchedIndex = findTouchedImage(event);
                        if (touchedIndex != -1) {
                            // dragBounds is not null here because sScaleLocked is only set true by
                            // DragLongClickListener, after it has created dragBounds. Off every
                            // image, the frame keeps its previous rectangle.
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
                        // The first up after the bottom bar was hidden on down only clears that
                        // flag and ends the gesture.
                        if (isPreviewReady(ParentCollageActivity.this)) {
                            setPreviewReady(ParentCollageActivity.this, false);
                            return false;
                        }
                        if (!isCropping && !GridCollageImageView.sScaleLocked)
                            isPreviewReady(ParentCollageActivity.this);
                        if (GridCollageImageView.sScaleLocked) {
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
                            // hoverIndex is -1 when the finger is released off every image, the
                            // value the move branch treats as no image.
                            swapItems(lastTarget, hoverIndex);
                            collageHandler.sendEmptyMessage(1);
                            dragView.recycleThumbnail();
                            dragBounds.setEmpty();
                            clipBounds.setEmpty();
                            dragView.setVisibility(View.GONE);
                            lastTarget = -1;
                            hoverIndex = -1;
                            isCropping = false;
                            // sScaleLocked is static, so clearing it ends drag mode for every
                            // listener instance at once.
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

    public class DragLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // An open edit controller is dismissed before a drag can begin.
            if (findSelectedViewId(getDecorItems()) != -1) {
                getEditController().dismiss();
            }
            // A drag starts only if the press neither moved past the crop threshold nor gained a
            // second finger.
            if (!isCropping && !isResizing) {
                if (clipBounds == null) {
                    clipBounds = new Rect();
                }
                if (dragBounds == null) {
                    dragBounds = new Rect();
                }
                // This is copied before clipBounds is overwritten, so the frame starts from the
                // previous thumbnail rectangle. That rectangle is empty on the first drag and
                // after each finished one.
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
                // The thumbnail is shown only when the down event landed on a known image, because
                // lastTarget is -1 otherwise.
                if (dragView != null && lastTarget != -1) {
                    Bitmap bitmap = createThumbnail(view);
                    dragView.setThumbnailRect(clipBounds);
                    dragView.setFrameRect(dragBounds);
                    dragView.setThumbnail(bitmap);
                    dragView.setVisibility(View.VISIBLE);
                    dragView.postInvalidate();
                }
                // The lock is set even when no thumbnail was shown, so later moves and the up take
                // the drag path. Returning true consumes the long click.
                GridCollageImageView.sScaleLocked = true;
                return true;
            }
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Every touch is consumed, so views beneath it receive none.
     */
    public static class TouchBlockerView extends View {
        public TouchBlockerView(ParentCollageActivity context) {
            super(context);
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            };

            setOnTouchListener(touchListener);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Handler binds to the main looper because clicks are dispatched there, so
                    // the dismissal runs after the current click has finished.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ParentCollageActivity handler = (ParentCollageActivity) TouchBlockerView.this.getContext();
                            if (handler != null)
                                handler.getEditController().dismiss();
                        }
                    });
                }
            };
            setOnClickListener(clickListener);
        }
    }

    public static class ArcLockView extends View {
        public ArcLockView(ParentCollageActivity activity) {
            super(activity);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any click on this view is passed straight to hideArcLock.
                    hideArcLock((ParentCollageActivity) ArcLockView.this.getContext());
                }
            });
        }
    }

    public static class ChromeDismissView extends View {
        public ChromeDismissView(ParentCollageActivity activity) {
            super(activity);
            View.OnClickListener dismissListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ParentCollageActivity handler = (ParentCollageActivity) ChromeDismissView.this.getContext();
                            if (handler != null)
                                handler.getEditController().dismiss();
                        }
                    });
                }
            };
            setOnClickListener(dismissListener);
            // This replaces any click listener already on the toolbar and bottom layout. Both
            // views must be inflated before this view is built, or findViewById returns null.
            activity.findViewById(R.id.toolbar).setOnClickListener(dismissListener);
            activity.findViewById(R.id.bottom_layout).setOnClickListener(dismissListener);
        }
    }

    public abstract boolean isCollageMode();

    public abstract void refreshLayout();

    public abstract void moveItem(int index1, int index2);

    public void onAfterLayout() {
    }

    public abstract int getLayoutId();

    public abstract int getCellCount();

    public abstract FrameLayout getPreviewLayout();

    public abstract FrameLayout getContentLayout();

    public int getDefaultIndex() {
        return -1;
    }

    public abstract float getScale();

    public abstract int getColumnCount(int position);

    public abstract void handleIntent(Intent intent);

    public abstract ImageSelector getImageSelector(int index);

    public abstract void dispatchArcMenuTouch(MotionEvent event, ArcMenu arcMenu);

    public abstract boolean dispatchArcMenuTouchView(MotionEvent event,
                                                     ArcMenu arcMenu, View touchedView);

    public abstract Bitmap loadBitmap(int index, boolean original) throws OutOfMemoryError;

    /**
     * The progress bar is shown before loading and hidden after it, whatever the result. A null
     * result leaves the adapter and grid untouched.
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
            if (isCancelled())
                return null;
            return getStickerPathsOf(ParentCollageActivity.this, index, path);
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
            if (paths != null) {
                if (isCancelled()) {
                    return;
                }
                // An existing adapter is cleared and refilled rather than replaced.
                if (getPathAdapter(ParentCollageActivity.this) != null) {
                    getPathAdapter(ParentCollageActivity.this).clear();
                    getPathAdapter(ParentCollageActivity.this).setData(ParentCollageActivity.this, paths, index);
                } else {
                    setPathAdapter(ParentCollageActivity.this, new EffectAdapter(ParentCollageActivity.this, paths, index));
                }
                getPathAdapter(ParentCollageActivity.this).setNeedsRefresh(needsRefresh);
                getGridView(ParentCollageActivity.this).setAdapter(getPathAdapter(ParentCollageActivity.this));
                getGridView(ParentCollageActivity.this).setOnItemClickListener(getOnItemClickListener(ParentCollageActivity.this));
                getGridView(ParentCollageActivity.this).setOnItemLongClickListener(getOnItemLongClickListener(ParentCollageActivity.this));
            }
            super.onPostExecute(paths);
        }

        public void setNeedsRefresh(boolean flag) {
            // The refresh flag only takes effect for index 3. It must be set before execution
            // finishes, because it is read in onPostExecute.
            this.needsRefresh = flag && index == 3;
        }
    }

}
