/*
 * Lets the user browse device albums and then the pictures inside one of them. initViews loads the
 * albums into a vertical list that draws a one-pixel white line under each row. Tapping an album
 * lists its folder on an IO thread, keeps files with image-like names, and switches the same
 * RecyclerView to a four-column grid of those pictures. Tapping a picture places the shared
 * floating image through showFlyImage and posts the picture list with the cell's screen
 * coordinates. An AlbumEvent received while resumed puts the album list and its adapter back.
 */
package com.bramerel.collage.top.edit.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.adapter.AlbumAdapter;
import com.bramerel.collage.top.edit.adapter.AlbumPicAdapter;
import com.bramerel.in.photo.collage.AlbumEvent;
import com.bramerel.in.photo.collage.AlbumItem;
import com.bramerel.in.photo.collage.AlbumPicsEvent;
import com.bramerel.in.photo.collage.AlbumSelectedEvent;
import com.bramerel.in.photo.collage.MediaLoader;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumFragment extends BaseFragment {

    /**
     * Created once in initViews and reattached by onEvent, so the album rows can be shown again
     * after the grid.
     */
    public AlbumAdapter albumAdapter;
    /**
     * Kept so that onEvent can switch back from the grid's GridLayoutManager to the vertical list.
     */
    public LinearLayoutManager layoutManager;
    /**
     * A single RecyclerView shows both the album list and the picture grid; only its adapter and
     * layout manager are swapped.
     */
    public RecyclerView albumList;
    /**
     * Indexed by the adapter position passed to the album click listener; it is the same list
     * object given to albumAdapter, so the positions line up.
     */
    public ArrayList<AlbumItem> albums;
    /**
     * Replaced by a new adapter each time an album's folder scan completes.
     */
    public AlbumPicAdapter picAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album, container, false);
        // Runs initViews, loadData and setListeners in that order, so albumAdapter exists before
        // setListeners attaches to it.
        setupView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with EventBus.getDefault().unregister(this) in onPause, so the replace
        // sheet's AlbumEvent does not reach this tab under the editor. The @Subscribe onEvent
        // method below is the receiver.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AlbumEvent event) {
        // Restores the vertical manager and the album adapter that the grid replaced;
        // notifyDataSetChanged makes the rows bind again.
        albumList.setLayoutManager(layoutManager);
        albumList.setAdapter(albumAdapter);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListeners() {
        albumAdapter.setListener(new AlbumAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The folder of the tapped album's cover photo is listed.
                PhotoRecord cover = albums.get(pos).getCoverPhoto();
                // The directory is the cover's description with every occurrence of the cover's
                // path string removed. listFiles returns null when this is not a readable
                // directory, and the tap is then ignored before any event is posted.
                File[] files = new File(cover.getDescription().replace(cover.path + "", "")).listFiles();
                if (files == null) {
                    return;
                }
                // Posted before the scan, so it goes out even when no file in the folder passes
                // the image filter.
                EventBus.getDefault().post(new AlbumSelectedEvent(cover.getKey()));
                ArrayList<PhotoRecord> photos = new ArrayList<>();
                Observable.from(files)
                        .filter(new Func1<File, Boolean>() {
                            @Override
                            public Boolean call(File file) {
                                // endsWith is case-sensitive and does not require a dot, so
                                // photo.JPG and xjpg pass, while photo.PNG and photo.Jpeg do not.
                                return file.getName().endsWith("jpg") || file.getName().endsWith("png") ||
                                        file.getName().endsWith("bmp") || file.getName().endsWith("jpeg") ||
                                        file.getName().endsWith("webp") || file.getName().endsWith("gif") || file.getName().endsWith("JPG");
                            }
                        })
                        .map(new Func1<File, PhotoRecord>() {
                            @Override
                            public PhotoRecord call(File f) {
                                // lastModified is in milliseconds, so dividing by 1000 gives whole
                                // seconds: for example, 86400500 becomes 86400.
                                return new PhotoRecord(f.getParent(), f.lastModified() / 1000, f.getName(), f.getPath(), false);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<PhotoRecord>() {
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onCompleted() {
                                // Flips the order in which onNext() appended the records. listFiles
                                // guarantees no order, so this alone does not sort by name or
                                // date.
                                Collections.reverse(photos);
                                // Built on the main thread. The same photos list is later sent in
                                // AlbumPicsEvent, so event positions match grid positions.
                                picAdapter = new AlbumPicAdapter(getContext(), photos);
                                albumList.setAdapter(picAdapter);
                                // showFlyImage casts the layout manager to GridLayoutManager, so
                                // picture taps depend on this grid being active.
                                albumList.setLayoutManager(new GridLayoutManager(getContext(), 4));
                                picAdapter.setListener(new AlbumPicAdapter.OnPicItemClickListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        // Null when the host disallows more selections or the
                                        // count is over the limit; nothing is posted in that case.
                                        View view = showFlyImage(pos, albumList);
                                        if (view == null) {
                                            return;
                                        }
                                        int[] locations = new int[2];
                                        // Read from the view that showFlyImage returned, so x and
                                        // y are the tapped cell's position on screen.
                                        view.getLocationOnScreen(locations);
                                        int y = locations[1];
                                        int x = locations[0];
                                        EventBus.getDefault().post(new AlbumPicsEvent(pos, x, y, photos));
                                    }
                                });
                            }

                            @Override
                            public void onNext(PhotoRecord imageBean) {
                                // Records are only collected here. The adapter is created in onCompleted()
                                // on completion.
                                photos.add(imageBean);

                            }
                        });
            }
        });
    }


    @Override
    public void initViews(View view) {
        albumList = view.findViewById(R.id.pic_album_list);
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        floatImage = getActivity().findViewById(R.id.imageView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumList.setLayoutManager(layoutManager);
        // The albums load synchronously on the calling thread before the adapter is built.
        albums = MediaLoader.getAlbums(getActivity());
        albumAdapter = new AlbumAdapter(getContext(), albums, getActivity());
        albumList.setAdapter(albumAdapter);
        // The decoration stays attached to albumList, so it also draws under the grid cells when
        // the grid is showing.
        albumList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                int left = parent.getPaddingLeft();
                // The line spans the RecyclerView's width minus its left and right padding.
                int right = parent.getMeasuredWidth() - parent.getPaddingRight();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // The line starts at the child's bottom plus its bottom margin: a bottom of
                    // 200 and a margin of 4 give a line from 204 to 205.
                    int top = view.getBottom() + params.bottomMargin;
                    int bottom = top + 1;
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        });

    }

    @Override
    public void loadData() {

    }

}
