/*
 * Shows a bottom dialog with a one-row grid of filter thumbnails for one collage image view and
 * swaps in a newly filtered bitmap when an item is tapped. Tapping position 0 reloads the
 * unfiltered source. Any other position builds a GPU filter from the list entry at position minus
 * one and runs it through a FilterProcessor. Both paths reload the source image at the displayed
 * bitmap's size and mirror it if the view is flipped. Both also save the view's state before the
 * bitmap is replaced and restore it afterwards. setup must be called before the dialog is created,
 * because onCreateDialog and the click handlers read context, imageView and filterNames without
 * checks.
 */
package com.bramerel.in.photo.filtergpu.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramerel.in.photo.collage.EffectBinder;
import com.bramerel.in.photo.collage.FilterAdapter;
import com.bramerel.in.photo.collage.FilterProcessor;
import com.bramerel.in.photo.collage.FilterTypes;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.GridCollageActivity;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterGPUSingleFragment extends DialogFragment {

    public Context context;

    public GridView filterGrid;

    public FilterAdapter adapter;

    public RelativeLayout backLayout;

    public String[] filterNames;

    public GridCollageImageView imageView;

    /**
     * Stores the references the dialog needs; nothing is validated here, so a null image view or a
     * too-short name array fails later in onCreateDialog or on a tap.
     */
    public void setup(Context context, GridCollageImageView imageView, String[] filterNames) {
        this.context = context;
        this.imageView = imageView;
        this.filterNames = filterNames;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_single_filter);
        dialog.setCanceledOnTouchOutside(true);

        filterGrid = dialog.findViewById(R.id.gvSingleFilter);
        filterGrid.setOnItemClickListener(itemClickListener);

        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;
        // Grid width is one 54 dp cell per filter plus one extra cell, plus 8 dp; for example,
        // with density 2 and 10 filters, 54*11*2 = 1188, and 1188 + 16 gives 1204 px, with a
        // height of 108 px.
        float width = 54 * (FilterTypes.filters.length + 1) * density;
        int widthPx = (int) (density * 8 + width);
        int heightPx = (int) (54 * density);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(widthPx, heightPx);

        filterGrid.setLayoutParams(lp);
        filterGrid.setColumnWidth(heightPx);
        filterGrid.setGravity(Gravity.CENTER);
        filterGrid.setHorizontalSpacing(0);
        filterGrid.setStretchMode(GridView.NO_STRETCH);
        // The column count is filters.length + 2, while the width above covers filters.length + 1
        // cells plus 8 dp.
        filterGrid.setNumColumns(FilterTypes.filters.length + 2);
        // The thumbnail source is the filterNames entry indexed by the image view's id, so that id
        // must be a valid index into the array.
        Bitmap preBmp = ImageUtils.loadBitmap(context, filterNames[imageView.getId()], 54, 54);
        // The initial selection is the view's stored filter index, which uses the same position
        // scheme that itemClickListener writes (0 = original).
        adapter = new FilterAdapter(getActivity(), preBmp, imageView.getFilterIndex());
        filterGrid.setAdapter(adapter);
        backLayout = dialog.findViewById(R.id.layoutFilterBack);
        backLayout.setOnClickListener(backClickListener);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        // The dialog takes seven eighths of the screen width, e.g. 1080 px gives 945 px.
        wlp.width = (int) (screenWidth * 7f / 8f);
        // place the dialog right below the edited image
        int[] locationMain = new int[2];
        imageView.getLocationOnScreen(locationMain);
        // With BOTTOM gravity, y is measured up from the screen's bottom edge; e.g. screen 1920,
        // view top 300, view height 800 gives y = 820, which puts the dialog's bottom edge at
        // 1100, the view's bottom.
        wlp.y = (screenHeight - locationMain[1] - imageView.getHeight());
        window.setAttributes(wlp);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the fragment with only the Dialog and content view built in
        // onCreateDialog.
        return null;
    }

    /**
     * The raw position is stored both in the view and in the adapter, so reopening the dialog
     * highlights the same item; the adapter refresh redraws the highlight.
     */
    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        if (position == 0) {
            applyOriginalFilter();
        } else {
            applyFilter(position - 1);
        }
        imageView.setFilterIndex(position);
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    };

    public View.OnClickListener backClickListener = (v) -> {
        getDialog().dismiss();
    };

    private void applyOriginalFilter() {
        Bundle state = new Bundle();
        // State is saved under key 666 and restored with the same key after setImageBitmap,
        // because replacing the bitmap would otherwise lose it.
        imageView.saveState(state, 666);
        // The displayed bitmap is read only for its width and height, which become the reload
        // size.
        Bitmap bitmap = imageView.getDrawable().getBitmap();
        // The image is reloaded from source at the current size instead of reusing the displayed
        // bitmap. This removes any earlier filter; a horizontal flip is reapplied as in applyFilter.
        Bitmap result = ImageUtils.loadBitmap(context, filterNames[imageView.getId()], bitmap.getWidth(), bitmap.getHeight());
        if (imageView.getFlipFlag()) {
            Matrix m = new Matrix();
            // A scale of -1 on x mirrors the image horizontally; createBitmap with filtering true
            // produces the flipped copy.
            m.preScale(-1, 1);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
        }
        imageView.setImageBitmap(result);
        imageView.restoreStateFull(state, 666, true, false);
        imageView.invalidate();
    }

    private void applyFilter(int i) {
        // The filter type comes from filterList at index i, so i must be below that list's size;
        // position 0 never reaches here.
        GPUImageFilter gpufilter = FilterTypes.createFilter(this.getActivity(), FilterTypes.filterList.get(i).getType());

        Bundle state = new Bundle();
        imageView.saveState(state, 666);
        Bitmap bitmap = imageView.getDrawable().getBitmap();
        Bitmap result = ImageUtils.loadBitmap(context, filterNames[imageView.getId()], bitmap.getWidth(), bitmap.getHeight());
        if (imageView.getFlipFlag()) {
            Matrix m = new Matrix();
            m.preScale(-1, 1);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
        }
        // The processor is used in a fixed order: set the image, bind the effect, read the output,
        // then release it, since the output is taken before release.
        FilterProcessor processor = new FilterProcessor(context);
        processor.setImage(result);
        // The effect is configured from the shared parameter object held statically by
        // GridCollageActivity, with the filter index i.
        EffectBinder.bindEffect(i, processor, gpufilter, GridCollageActivity.sharedFilterParams);
        Bitmap newBitmap = processor.getOutput();
        processor.release();

        imageView.setImageBitmap(newBitmap);
        imageView.restoreStateFull(state, 666, true, false);
        imageView.invalidate();
    }
}
