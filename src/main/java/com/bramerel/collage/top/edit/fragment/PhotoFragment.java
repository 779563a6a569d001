/*
 * Shows every device photo in a four-column grid and reports taps on it. loadData installs an
 * adapter over an empty ImageFolder, then loads all photos on an IO thread and passes them to the
 * adapter on the main thread. A tap runs showFlyImage to place the floating copy of the cell. If
 * that succeeds and the host still allows more selections, a PicSelectEvent with the position and
 * the cell's screen coordinates is posted.
 */
package com.bramerel.collage.top.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.adapter.AllPicAdapter;
import com.bramerel.collage.top.edit.adapter.SelectAdapter;
import com.bramerel.in.photo.collage.ImageFolder;
import com.bramerel.in.photo.collage.MediaLoader;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.PicSelectEvent;
import com.bramerel.in.photo.collage.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//展示全部图片的碎片
public class PhotoFragment extends BaseFragment {

    public RecyclerView allPicList;
    public RecyclerView selectList;
    /**
     * Starts as an empty folder and is replaced by the loaded "ALL" folder once loading emits.
     */
    public ImageFolder photoData;
    public AllPicAdapter allAdapter;
    public SelectAdapter selectAdapter;
    public AllPicAdapter.OnAllPicItemClickListener itemListener;
    /**
     * getActivity() runs at construction, before the fragment is attached, so setupView reassigns
     * this field before anything uses it.
     */
    public Context activityContext = getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photos, container, false);
        // Runs the overriding setupView below, which sets activityContext first.
        setupView(v);
        return v;
    }


    @Override
    public void initViews(View view) {
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        // Looked up in the activity's layout rather than in this fragment's view.
        selectList = getActivity().findViewById(R.id.pic_select_rv);
        allPicList = view.findViewById(R.id.pic_all_rv);
        // showFlyImage casts to GridLayoutManager, so this grid manager is required for taps to
        // work.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activityContext, 4);
        allPicList.setLayoutManager(gridLayoutManager);
        floatImage = getActivity().findViewById(R.id.imageView);
        tabLayout = getActivity().findViewById(R.id.tabLayout);
    }

    @Override
    public void setupView(View v) {
        // Must come before initViews and loadData, which pass activityContext to the grid manager,
        // the adapter and the loader.
        activityContext = getActivity();
        initViews(v);
        loadData();
        setListeners();
    }

    @Override
    public void loadData() {
        photoData = new ImageFolder();
        // The adapter exists before loading finishes so setListeners can attach to it. updatePics
        // swaps in the loaded list later.
        allAdapter = new AllPicAdapter(activityContext, photoData.getPhotos());
        allPicList.setAdapter(allAdapter);

        Observable.create(new Observable.OnSubscribe<ImageFolder>() {
            @Override
            public void call(Subscriber<? super ImageFolder> emitter) {
                // getAllPhotos runs on the IO scheduler, and the single folder it produces is
                // delivered on the main thread.
                List<PhotoRecord> photoRecords = MediaLoader.getAllPhotos(activityContext);
                ImageFolder folder = new ImageFolder("ALL", photoRecords);
                emitter.onNext(folder);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageFolder>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ImageFolder imageFolder) {
                        // photoData is assigned here on the main thread, after the IO load
                        // finishes, and the adapter then gets the loaded list.
                        photoData = imageFolder;
                        allAdapter.updatePics(photoData.getPhotos());
                    }
                });
    }


    @Override
    public void setListeners() {
        allAdapter.setListener(new AllPicAdapter.OnAllPicItemClickListener() {
            @Override
            public void onItemClick(int clickPosition) {
                // showFlyImage also assigns the callback from the host activity on every call, so
                // it is set by the time the check below runs.
                if (selectionCallback == null) {
                    setSelectionCallback((SelectionCallback) getActivity());
                }
                // Null when the host disallows more selections or the count is over the limit; no
                // event is posted in that case.
                View view = showFlyImage(clickPosition, allPicList);
                if (view == null) {
                    return;
                }
                int[] points = new int[2];
                view.getLocationOnScreen(points);
                int x = points[0];
                int y = points[1];
                // canSelectMore is asked again after the flying copy is prepared, right before the
                // event is posted.
                if (selectionCallback.canSelectMore()) {
                    EventBus.getDefault().post(new PicSelectEvent(clickPosition, x, y));
                }
            }
        });
    }
}
