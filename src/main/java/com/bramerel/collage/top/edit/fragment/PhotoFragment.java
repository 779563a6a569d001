package com.bramerel.collage.top.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.activity.PuzzlePickerNewActivity;
import com.bramerel.collage.top.edit.adapter.AllPicAdapter;
import com.bramerel.collage.top.edit.adapter.SelectAdapter;
import com.bramerel.in.photo.collage.ImageFolder;
import com.bramerel.in.photo.collage.MediaLoader;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.PicSelectEvent;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.aa0;
import com.bramerel.in.photo.collage.im0;
import com.bramerel.in.photo.collage.l50;
import com.bramerel.in.photo.collage.m90;
import com.bramerel.in.photo.collage.n90;
import com.bramerel.in.photo.collage.t90;

import java.util.List;

//展示全部图片的碎片
public class PhotoFragment extends BaseFragment {

    public RecyclerView allPicList;
    public RecyclerView selectList;
    public ImageFolder photoData;
    public AllPicAdapter allAdapter;
    public SelectAdapter selectAdapter;
    public AllPicAdapter.OnAllPicItemClickListener itemListener;
    public Context activityContext = (PuzzlePickerNewActivity) getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout and calls setupView directly, so BaseFragment.onCreateView is
        // not used.
        View v = inflater.inflate(R.layout.fragment_photos, container, false);
        setupView(v);
        return v;
    }


    @Override
    public void initViews(View view) {
        // These views belong to the activity layout, not this fragment, so the host activity must
        // contain them.
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        selectList = getActivity().findViewById(R.id.pic_select_rv);
        allPicList = view.findViewById(R.id.pic_all_rv);
        // Four columns. showFlyImage depends on this being a GridLayoutManager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activityContext, 4);
        allPicList.setLayoutManager(gridLayoutManager);
        floatImage = getActivity().findViewById(R.id.imageView);
        tabLayout = getActivity().findViewById(R.id.tabLayout);
    }

    @Override
    public void setupView(View v) {
        // activityContext must be set before initViews and loadData use it. When the field
        // initializer runs, the fragment has no activity yet.
        activityContext = getActivity();
        initViews(v);
        loadData();
        setListeners();
    }

    @Override
    public void loadData() {
        photoData = new ImageFolder();
        // The adapter exists before loading finishes so setListeners can attach to it. setData
        // swaps in the loaded list later.
        allAdapter = new AllPicAdapter(activityContext, photoData.getImages());
        allPicList.setAdapter(allAdapter);

        m90.a(new m90.a<ImageFolder>() {
            @Override
            public void a(t90<? super ImageFolder> emitter) {
                List<PhotoRecord> photoRecords = MediaLoader.getAllPhotos(activityContext);
                ImageFolder folder = new ImageFolder("ALL", photoRecords);
                // Emits one folder named "ALL" that holds every photo.
                emitter.c(folder);
            }
        })
                .d(im0.f())
                .a(aa0.b())
                .b(new n90<ImageFolder>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void c(ImageFolder imageFolder) {
                        // photoData is replaced so that click positions index into the loaded
                        // list.
                        photoData = imageFolder;
                        allAdapter.setData(photoData.getImages());
                    }
                });
    }


    @Override
    public void setListeners() {
        allAdapter.setOnItemClickListener(new AllPicAdapter.OnAllPicItemClickListener() {
            @Override
            public void onItemClick(int clickPosition) {
                // Set only when missing. showFlyImage assigns the callback again anyway.
                if (selectionCallback == null) {
                    setSelectionCallback((SelectionCallback) getActivity());
                }
                View view = showFlyImage(clickPosition, allPicList);
                if (view == null) {
                    return;
                }
                int[] points = new int[2];
                view.getLocationOnScreen(points);
                int x = points[0];
                int y = points[1];
                if (selectionCallback.canSelectMore()) {
                    // The event carries the adapter position and the screen coordinates of the
                    // clicked cell.
                    l50.e().c(new PicSelectEvent(clickPosition, x, y));
                }
            }
        });
    }
}
