/*
 * Shared base for the picture-picking tabs. setupView calls initViews, loadData and setListeners
 * in that order, so subclasses build their views and adapters before attaching listeners.
 * showFlyImage asks the host activity, which must implement SelectionCallback, whether another
 * picture may be chosen. It then sizes and places the activity's floating ImageView over the
 * tapped grid cell and loads a bitmap copy of that cell. showToast reuses one Toast for limit
 * messages.
 */
package com.bramerel.collage.top.edit.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.in.photo.collage.BitmapUtils;
import com.bramerel.in.photo.collage.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds the simple name of the runtime subclass, for example AlbumFragment.
     */
    public final String tag = getClass().getSimpleName();
    public Context context;
    /**
     * Compared with the count read at the start of showFlyImage: a count of 9 still passes, while
     * 10 shows the limit toast.
     */
    public static final int MAX_SELECT_COUNT = 9;

    public abstract void initViews(View view);

    public abstract void setListeners();

    public abstract void loadData();


    public ImageView floatImage;

    public SelectionCallback selectionCallback;

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public TabLayout tabLayout;

    public Toast toast = null;

    public int selectedCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupView(view);
        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When the fragment stops being menu-visible, its root view is set to GONE; before a view
        // exists, only the superclass flag changes.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    public void setupView(View v) {
        context = this.getContext();
        initViews(v);
        loadData();
        setListeners();
    }


    //找到点击图片的view并返回
    public View showFlyImage(int clickPosition, RecyclerView recyclerView) {
        // The cast throws ClassCastException if the host activity does not implement
        // SelectionCallback. The callback is assigned again on every call.
        setSelectionCallback((SelectionCallback) getActivity());
        int selectedCount = selectionCallback.getSelectedCount();
        if (!selectionCallback.canSelectMore()) {
            return null;
        }
        // Callers must pass a RecyclerView whose layout manager is a GridLayoutManager, or this
        // cast fails.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // getChildAt counts attached children, not adapter positions: with the first visible item
        // at 8 and a click on 10, child 2 is used.
        int index = clickPosition - position;
        View view = recyclerView.getChildAt(index);
        int[] points = new int[2];
        view.getLocationOnScreen(points);

        //设置浮动图片的位置
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatImage.getLayoutParams();
        // The left and right margins use the cell's edges relative to its parent, while the top
        // margin uses its screen y.
        layoutParams.setMargins(view.getLeft(), points[1],
                view.getRight(), view.getBottom());
        layoutParams.height = recyclerView.getChildAt(index).getHeight();
        layoutParams.width = recyclerView.getChildAt(index).getWidth();
        floatImage.setLayoutParams(layoutParams);


        //选中 10 个以后就不响应
        if (selectedCount <= MAX_SELECT_COUNT) {
            //选中动画
            Bitmap bitmap = BitmapUtils.fromView(view);  //选中后，复制一份，模拟向结果界面飞去的图像
            floatImage.setImageBitmap(bitmap); //设置飞行图片
            return view;
        } else {
            // Reached only when canSelectMore allowed the tap but the count read earlier is
            // already above MAX_SELECT_COUNT.
            showToast(getString(R.string.max_select_pic_hint));
            return null;
        }

    }

    public void showToast(String message) {
        // One Toast is kept and only its text is replaced, so repeated taps do not queue up
        // several toasts.
        if (toast == null) {
            toast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Implemented by the host activity; canSelectMore is checked on each tap before any view work.
     */
    public interface SelectionCallback {
        int getSelectedCount();

        boolean canSelectMore();
    }

}
