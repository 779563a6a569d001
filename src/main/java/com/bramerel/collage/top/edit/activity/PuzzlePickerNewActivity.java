/*
 * Runs a photo picker that lets the user gather one to nine photos and passes their file paths to
 * the collage screen. Taps in the pager's fragments arrive as EventBus events. Each tap flies a
 * floating image from the tapped spot to a horizontal strip of chosen photos, and the photo is
 * added only when that animation ends. The parallel lists selectedPhotos and selectedPaths, the
 * counter selectedCount and the isReady flag are state shared by the events, the strip, the cancel
 * button and the start button.
 */
package com.bramerel.collage.top.edit.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.collage.top.edit.App;
import com.bramerel.collage.top.edit.adapter.AlbumAdapter;
import com.bramerel.collage.top.edit.adapter.AlbumPicAdapter;
import com.bramerel.collage.top.edit.adapter.AllPicAdapter;
import com.bramerel.collage.top.edit.adapter.PickerFragmentPagerAdapter;
import com.bramerel.collage.top.edit.adapter.SelectAdapter;
import com.bramerel.collage.top.edit.fragment.BaseFragment;
import com.bramerel.collage.top.edit.ui.CustomViewPager;
import com.bramerel.collage.top.edit.ui.NoReflashAnimator;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.GridCollageActivity;
import com.bramerel.in.photo.collage.ActivityStatsHelper;
import com.bramerel.in.photo.collage.AlbumItem;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.ImageFolder;
import com.bramerel.in.photo.collage.AlbumSelectedEvent;
import com.bramerel.in.photo.collage.AlbumPicsEvent;
import com.bramerel.in.photo.collage.PicSelectEvent;
import com.bramerel.in.photo.collage.FlyAnimInfo;
import com.bramerel.in.photo.collage.AlbumEvent;
import com.bramerel.in.photo.collage.ToastUtil;
import com.bramerel.in.photo.collage.SelectionManager;
import com.bramerel.in.photo.collage.DensityUtil;
import com.bramerel.in.photo.collage.MediaLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PuzzlePickerNewActivity extends AutoLayoutActivity implements View.OnClickListener, BaseFragment.SelectionCallback {

    /**
     * Matched in onActivityResult so that only a return from the collage screen is handled.
     */
    public static final int REQUEST_CODE_COLLAGE = 0;
    /**
     * Tab indexes follow the pager adapter's page order; AlbumSelectedEvent removes index 0 while
     * an album is open, which leaves one tab.
     */
    public static final int TAB_ALL_PICS = 0;
    public static final int TAB_ALBUM_PICS = 1;
    public static final long ANIMATION_DURATION = 300L;
    public static final int MIN_SELECT_COUNT = 1;
    /**
     * The counter text hardcodes the same limit as "%d/9", so changing this also means changing
     * updateSelectCount.
     */
    public static final int MAX_SELECT_COUNT = 9;

    public Context context = this;
    public ImageView backButton;
    public ImageView startButton;
    public TextView cancelButton;
    public TextView selectCountText;
    public RecyclerView selectRecycler;
    public ImageView flyImage;

    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    public TabLayout.Tab allPicTab;
    public TabLayout.Tab albumTab;
    public PickerFragmentPagerAdapter pagerAdapter;
    public AllPicAdapter allPicAdapter;
    public AlbumAdapter albumAdapter;
    public SelectAdapter selectAdapter;
    public AlbumPicAdapter albumPicAdapter;

    /**
     * Paths of every album, loaded once in setupAdapters and handed to the album adapter.
     */
    public ArrayList<AlbumItem> albums;
    /**
     * Kept index-for-index with selectedPaths: every add and remove touches both lists at the same
     * position.
     */
    public ArrayList<PhotoRecord> selectedPhotos;
    public ArrayList<String> selectedPaths;
    public ImageFolder currentFolder;
    /**
     * Reserves a slot at the strip's end during a flight. Its description doubles as its path key
     * in selectedPaths and in the selection manager.
     */
    public PhotoRecord placeholderPhoto = new PhotoRecord(null, 0L, "nullView", null, false);

    public int imageSize;
    public int thumbSize;
    /**
     * How many thumbnails fit across the strip; a count at or above this value means the strip has
     * to scroll.
     */
    public static int selectColumns;
    /**
     * Counts real selections only. It lags selectedPhotos.size() by one while the placeholder sits
     * in the list.
     */
    public int selectedCount = 0;
    /**
     * False from the start to the end of a flight. Strip taps and canSelectMore read it so that a
     * second selection cannot start mid-flight.
     */
    public boolean isReady = true;
    public SelectionManager selectionManager = SelectionManager.getInstance();

    public Toast toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_picker_new);
        ((App) getApplication()).activities.add(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
    }

    private void initViews() {
        context = this;
        // Size of one strip slot, used by the flight's horizontal target and scale. For example,
        // 70dp is 210px at density 3.
        imageSize = DensityUtil.dp2px(this, 70.0f);
        thumbSize = DensityUtil.dp2px(context, 70.0f);
        findViews();
        setupAdapters();
        setupListeners();
    }

    private void setupAdapters() {
        // For example, a 1080px screen at density 3 gives (1080 - 48) / (210 + 60) = 3 columns
        // after integer division.
        int columnWidth = ((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16.0f)));
        int width = DensityUtil.dp2px(context, 70.0f);
        selectColumns = columnWidth / (width + DensityUtil.dp2px(context, 20.0f));
        albums = MediaLoader.getAlbums(this);

        updateSelectCount(0);
        // Stays empty until LoadAllPicTask delivers the real folder, so the all-photos grid starts
        // blank.
        currentFolder = new ImageFolder();
        allPicAdapter = new AllPicAdapter(context, currentFolder.getPhotos());

        // Querying every photo runs off the main thread; onPostExecute swaps the result into
        // currentFolder and the adapter.
        new LoadAllPicTask().execute();

        albumAdapter = new AlbumAdapter(context, albums, this);

        selectedPhotos = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        selectAdapter = new SelectAdapter(context, selectedPhotos);
        // The strip has no adapter yet. startFlyAnimation attaches selectAdapter on the first
        // flight.
        selectRecycler.setItemAnimator(new NoReflashAnimator());
    }

    private void findViews() {
        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 keeps both tab pages alive, so each one's state survives switching tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new PickerFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        allPicTab = tabLayout.getTabAt(TAB_ALL_PICS);
        albumTab = tabLayout.getTabAt(TAB_ALBUM_PICS);

        backButton = findViewById(R.id.pick_new_back);
        cancelButton = findViewById(R.id.pick_new_cancel);
        selectRecycler = findViewById(R.id.pic_select_rv);
        LinearLayoutManager selectRecyclerLayoutManager = new LinearLayoutManager(context);
        selectRecyclerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectRecycler.setLayoutManager(selectRecyclerLayoutManager);

        selectCountText = findViewById(R.id.pic_choose_tv);
        startButton = findViewById(R.id.start_tick);
        flyImage = findViewById(R.id.imageView);
    }

    private void setupListeners() {
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two tabs means no album is open, so back leaves the picker. Otherwise, back
                // restores the all-photos tab that AlbumSelectedEvent removed.
                if (tabLayout.getTabCount() == 2) {
                    finish();
                } else {
                    albumTab.setText("album");
                    viewPager.setScrollEnabled(true);
                    tabLayout = findViewById(R.id.tabLayout);
                    // Re-linking the tabs to the pager rebuilds them from the pager adapter,
                    // bringing back tab 0. The tab fields must then be fetched again, because the
                    // old Tab objects are gone.
                    tabLayout.setupWithViewPager(viewPager);
                    allPicTab = tabLayout.getTabAt(TAB_ALL_PICS);
                    albumTab = tabLayout.getTabAt(TAB_ALBUM_PICS);
                    // Tells the album page to go back to its album list.
                    EventBus.getDefault().post(new AlbumEvent());
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected there is nothing to clear. Otherwise, the lists, the
                // shared selection manager and the counter are all reset together.
                if (selectedCount >= 1) {
                    selectedPhotos.clear();
                    selectionManager.clear();
                    selectedPaths.clear();
                    selectedCount = 0;
                    updateSelectCount(selectedCount);
                    selectAdapter.notifyDataSetChanged();
                    cancelButton.setText("");
                }
            }
        });
        selectAdapter.setListener(new SelectAdapter.OnSelectItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A flight may hold a placeholder at the strip's end until it lands.
                if (!isReady) {
                    return;
                }
                flyImage.clearAnimation();
                removeSelectedPhoto(position);
                if (selectedCount == 0) {
                    cancelButton.setText("");
                }
            }
        });
    }

    @Subscribe
    public void onEvent(AlbumSelectedEvent albumSelectedEvent) {
        // Opening an album shows its name on the album tab, locks paging and removes the
        // all-photos tab; the back button undoes all three.
        albumTab.setText(albumSelectedEvent.getName());
        viewPager.setScrollEnabled(false);
        tabLayout.removeTabAt(0);
    }

    @Subscribe
    public void onEvent(AlbumPicsEvent albumPicsEvent) {
        List<PhotoRecord> photoRecords = albumPicsEvent.getPhotos();
        // A new AlbumPicAdapter is made per event. addSelectedPhoto only checks its type to know
        // the index refers to photoRecords.
        albumPicAdapter = new AlbumPicAdapter(context, photoRecords);
        startFlyAnimation(albumPicsEvent, albumPicAdapter, photoRecords);
    }

    @Subscribe
    public void onEvent(PicSelectEvent picSelectEvent) {
        // No list is passed; addSelectedPhoto reads the all-photos list from currentFolder when
        // the adapter is the AllPicAdapter.
        startFlyAnimation(picSelectEvent, allPicAdapter, null);
    }

    public class LoadAllPicTask extends AsyncTask<String, Void, ImageFolder> {

        @Override
        public void onPreExecute() {}

        @Override
        public ImageFolder doInBackground(String... arg0) {
            // Bundles every photo on the device into one folder named "ALL".
            return new ImageFolder("ALL", MediaLoader.getAllPhotos(context));
        }

        @Override
        public void onPostExecute(ImageFolder result) {
            // Runs on the main thread, so replacing the folder and updating the adapter here does
            // not race with the grid.
            currentFolder = result;
            allPicAdapter.updatePics(currentFolder.getPhotos());
        }
    }

    private void startCollage() {
        // Below one selection a hint toast is shown instead, and the collage screen is not opened.
        if (selectedCount < MIN_SELECT_COUNT) {
            ToastUtil.showToast(getString(R.string.min_select_pic_hint), toast, getApplicationContext());
            return;
        } else {
            Intent intent = new Intent(context, GridCollageActivity.class);
            // Passes the path list under the key "CollageStringPathArray".
            intent.putExtra("CollageStringPathArray", selectedPaths);
            startActivityForResult(intent, REQUEST_CODE_COLLAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the collage screen returns canceled, the picker closes too, instead of showing the
        // old selection.
        if (requestCode == REQUEST_CODE_COLLAGE && resultCode == RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityStatsHelper.onResume(this);
        // Paired with the one in onPause: under the editor, the replace sheet's album events are
        // not this picker's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityStatsHelper.onPause(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean canSelectMore() {
        return isReady;
    }

    @Override
    public int getSelectedCount() {
        // Reports selectedCount plus one. For example, three chosen photos give 4.
        return selectedCount + 1;
    }

    public void updateSelectCount(int selectedCount) {
        // Shows the count out of nine, such as "3/9", and repaints the text in a fixed cyan.
        selectCountText.setText(String.format("%d/9", selectedCount));
        selectCountText.setTextColor(Color.rgb(59, 213, 230));
    }

    public void startFlyAnimation(FlyAnimInfo flyAnimInfo, RecyclerView.Adapter adapter, List<PhotoRecord> records) {
        int position = flyAnimInfo.getPosition();
        float startX = flyAnimInfo.getX();
        float startY = flyAnimInfo.getY();

        int[] recyclerLoc = new int[2];
        selectRecycler.getLocationOnScreen(recyclerLoc);

        int recyclerX = recyclerLoc[0];
        int recyclerY = recyclerLoc[1];

        int screenHeight = DensityUtil.getScreenHeight(this);
        // This simplifies to recyclerY, so the flight drops from startY to the strip's top. For
        // example, a strip at 1500 and a tap at 400 give 1100.
        int diff = screenHeight - (screenHeight - recyclerY);
        float translateY = diff - startY;

        float translateX;
        if (selectRecycler.getChildCount() < selectColumns) {
            // While the strip has room, the target is the next free slot: children times the slot
            // size plus a 20dp gap before each slot. For example, at density 3 with 2 children,
            // 2*210 + 60*3 = 600; minus startX 300 gives 300 when recyclerX is 0.
            translateX = (selectRecycler.getChildCount() * imageSize + DensityUtil.dp2px(context, 20.0f) * (selectRecycler.getChildCount() + 1)) - startX + recyclerX;
        } else {
            int screenWidth = DensityUtil.getScreenWidth(this);
            // When the strip is full, the image aims at the last slot width from the screen's
            // right edge. For example, 1080 - 300 - 210 = 570.
            translateX = screenWidth - startX - imageSize;
        }

        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(flyImage, "translationX", 0f, translateX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(flyImage, "translationY", 0f, translateY);

        int screenWidth = DensityUtil.getScreenWidth(this);
        // Shrinks from a quarter of the screen width to one slot. The quarter is divided as an
        // integer first; for example, 210 / 270 ≈ 0.78.
        float scaleFactor = (float) imageSize / (screenWidth / 4);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(flyImage, "scaleX", 1f, scaleFactor);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(flyImage, "scaleY", 1f, scaleFactor);

        // A top-left pivot keeps the shrinking image's corner on the translated path, so it lands
        // on the slot's corner.
        flyImage.setPivotX(0);
        flyImage.setPivotY(0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATION_DURATION);

        selectRecycler.setAdapter(selectAdapter);

        animatorSet.addListener(createAnimatorListener(adapter, records, position));

        animatorSet.play(translationXAnimator).with(translationYAnimator).with(scaleXAnimator).with(scaleYAnimator);
        // Stops any fade still running from the previous landing. Each animator starts from an
        // explicit 0 or 1, so the old translation and scale are reset.
        flyImage.clearAnimation();
        animatorSet.start();
    }

    private Animator.AnimatorListener createAnimatorListener(RecyclerView.Adapter adapter, List<PhotoRecord> records, int position) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Set as the flight starts, so strip taps and further selections are blocked until
                // onAnimationEnd.
                isReady = false;
                flyImage.setVisibility(View.VISIBLE);

                // Once the strip is full, reserve a placeholder slot so it scrolls to make room
                if (selectedCount >= selectColumns && selectedCount < MAX_SELECT_COUNT) {
                    // The contains check keeps a single placeholder even if several flights begin
                    // before one lands.
                    if (!selectedPhotos.contains(placeholderPhoto)) {
                        selectedPhotos.add(placeholderPhoto);
                        selectedPaths.add(placeholderPhoto.description);

                        Bitmap bitmap = BitmapFactory.decodeFile(placeholderPhoto.description);
                        selectionManager.putBitmap(placeholderPhoto.description, bitmap);
                        selectAdapter.notifyItemInserted(selectedPhotos.size() - 1);
                    }
                    selectRecycler.smoothScrollToPosition(selectRecycler.getRight());
                    selectAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Drop the placeholder slot before the real photo is added
                if (selectedCount >= selectColumns && selectedCount < MAX_SELECT_COUNT) {
                    // selectedCount has not changed since onAnimationStart, so this condition
                    // matches that one and the last entry removed is the placeholder it added.
                    selectedPhotos.remove(selectedPhotos.size() - 1);
                    int lastIndex = selectedPaths.size() - 1;
                    selectionManager.removeBitmap(selectedPaths.get(lastIndex));
                    selectedPaths.remove(lastIndex);
                    selectRecycler.smoothScrollToPosition(selectRecycler.getBottom());
                }
                // The real photo is added only after landing, and at nine selections a toast is
                // shown instead.
                addSelectedPhoto(position, adapter, records);
                selectAdapter.notifyDataSetChanged();

                if (selectedCount >= 1) {
                    cancelButton.setText("取消");
                }

                // The landed image fades out over 100ms and is then hidden, not removed, because
                // it is reused for the next flight.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(100);
                flyImage.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flyImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                int[] location = new int[2];
                flyImage.getLocationOnScreen(location);
                // Allows selection and strip taps again only after the list and the counter have
                // settled.
                isReady = true;
                selectRecycler.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        };
    }

    private void addSelectedPhoto(int position, RecyclerView.Adapter adapter, List<PhotoRecord> records) {
        // At nine selections the photo is not added, but the flight still played.
        if (selectedCount >= MAX_SELECT_COUNT) {
            ToastUtil.showToast(getString(R.string.max_select_pic_hint), toast, getApplicationContext());
        } else {
            // The adapter's type picks the list that the position indexes: the all-photos folder,
            // the event's album list, or none.
            if (adapter instanceof AllPicAdapter) {
                records = currentFolder.getPhotos();
            } else if (!(adapter instanceof AlbumPicAdapter)) {
                records = null;
            }
            selectedPhotos.add(records.get(position));
            selectedPaths.add(records.get(position).description);
            // Refreshes the grid so it can reflect the new selection.
            allPicAdapter.notifyDataSetChanged();
            if (selectedCount>=selectColumns){
                selectRecycler.smoothScrollToPosition(selectRecycler.getRight());
            }
            updateSelectCount(++selectedCount);

        }
    }

    private void removeSelectedPhoto(int position) {
        // Both lists share positions, so removing by the same index keeps them paired. This runs
        // only when no flight is active.
        selectedPhotos.remove(position);
        selectedPaths.remove(position);
        selectAdapter.notifyDataSetChanged();
        updateSelectCount(--selectedCount);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_tick) {
            startCollage();
        }

    }
}
