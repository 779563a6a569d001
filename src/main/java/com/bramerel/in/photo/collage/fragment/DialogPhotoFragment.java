/*
 * Shows every photo that MediaLoader returns in a four-column grid. Tapping one finishes the
 * hosting activity with that photo's description in the result intent. The adapter is first built
 * on an empty ImageFolder, so the grid exists at once. The full list is then read on an RxJava io
 * thread and handed to the adapter on the main thread. The album field holds whichever folder the
 * adapter was last given, and taps read from it by position.
 */
package com.bramerel.in.photo.collage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.adapter.AllPicAdapter;
import com.bramerel.in.photo.collage.ImageFolder;
import com.bramerel.in.photo.collage.MediaLoader;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.GridCollageActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DialogPhotoFragment extends Fragment {

    public TableLayout tableLayout;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public AllPicAdapter adapter;
    public ImageFolder album;
    public Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        setup(view);
        return view;
    }

    private void findViews(View view) {
        recyclerView = view.findViewById(R.id.pic_all_rv);
        tableLayout = view.findViewById(R.id.dialog_replace_tabLayout);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * loadAlbums has to run before setItemClickListener, because the listener is set on the
     * adapter that loadAlbums creates.
     */
    private void setup(View view) {
        context = getContext();
        findViews(view);
        loadAlbums();
        setItemClickListener();
    }

    public void setItemClickListener() {
        adapter.setListener(new AllPicAdapter.OnAllPicItemClickListener() {
            @Override
            public void onItemClick(int position) {
                    ImageView imageView = new ImageView(getContext());
                    //指定 位置
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    View itemView = recyclerView.getChildAt(position-firstVisibleItem);
                    int w = itemView.getWidth();
                    int h = itemView.getHeight();
                    int left = itemView.getLeft();
                    int top = itemView.getTop();
                    int right = itemView.getRight();
                    int bottom = itemView.getBottom();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
                    layoutParams.setMargins(left, top, right, bottom);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setBackgroundResource(R.drawable.collage_null);

                    Intent intent = new Intent(getContext(),GridCollageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // album is the folder set in onNext, which is the same list last passed to
                    // updatePics, so the tap position matches it.
                    intent.putExtra("replace_pic",album.getPhotos().get(position).getDescription());
                    // The chosen photo is returned with RESULT_CANCELED, and the activity finishes
                    // right after.
                    getActivity().setResult(Activity.RESULT_CANCELED,intent);
                    getActivity().finish();
            }
        });
    }

    public void loadAlbums() {
        // An empty folder lets the adapter and grid exist before any media has been read.
        album = new ImageFolder();
        adapter = new AllPicAdapter(context, album.getPhotos());
        recyclerView.setAdapter(adapter);


        // The photo query runs inside the subscription, on the io scheduler picked by subscribeOn.
        // Results arrive on the main thread because of observeOn. Writing the two operators in
        // this order does not change that.
        Observable.create(new Observable.OnSubscribe<ImageFolder>() {
            @Override
            public void call(final Subscriber<? super ImageFolder> emitter) {
                ImageFolder temp = new ImageFolder("ALL", MediaLoader.getAllPhotos(context));
                emitter.onNext(temp);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ImageFolder>() {
                    @Override
                    public void onCompleted() {
                        recyclerView.setBackgroundColor(Color.BLUE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ImageFolder imageFolder) {
                        // Runs on the main thread, so replacing album and the adapter's list here
                        // cannot interleave with a tap handler reading album.
                        album = imageFolder;
                        adapter.updatePics(album.getPhotos());
                    }
                });
    }

}
