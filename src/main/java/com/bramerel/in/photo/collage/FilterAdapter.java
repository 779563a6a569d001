/*
 * Supplies rows for a filter picker. Row 0 is the unfiltered placeholder with the default label.
 * Each later row i shows the name of filter i-1 and a thumbnail that FilterThumbTask renders off
 * the UI thread from the same placeholder, using GridCollageActivity.sharedFilterParams. The icon
 * view's tag links a row to its most recent task, so a recycled row ignores results from earlier
 * bindings. The row whose position equals selectedPosition is marked and its label recoloured.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.in.photo.collage.app.GridCollageActivity;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends BaseAdapter {
    public Context context;
    public Bitmap placeholder;
    public Typeface typeface;
    public int selectedPosition;

    public FilterAdapter(Context context, Bitmap placeholder, int selectedPosition) {
        this.context = context;
        this.placeholder = placeholder;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // The extra row is the default entry at position 0. For example, 10 filter names give 11
        // rows, positions 0 to 10.
        return FilterTypes.filterNames.length+1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) { // i = position
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RelativeLayout filterItemLayout;
        if (convertView == null)
            filterItemLayout = (RelativeLayout) layoutInflater.inflate(R.layout.cell_single_filter, null);
        else
            filterItemLayout = (RelativeLayout) convertView;

        ImageView ivFilterIcon = filterItemLayout.findViewById(R.id.ivFilterIcon);
        TextView tvFilterName = filterItemLayout.findViewById(R.id.tvFilterName);
        ImageView ivFilterSelected = filterItemLayout.findViewById(R.id.ivFilterSelected);
        // The font is read from assets on every bind and stored in the field.
        typeface = Typeface.createFromAsset(context.getAssets(), "gotham-medium.otf");

        if (i == 0) {
            // Clearing the tag makes any task still running for this recycled view fail its
            // identity check, so it cannot replace the placeholder.
            ivFilterIcon.setTag(null);
            ivFilterIcon.setImageBitmap(placeholder);
            tvFilterName.setText(R.string.sub_style_filter_default);
            tvFilterName.setTypeface(typeface);
        }
        else {
            // A new background task runs for each bound row, and it sets the icon when it
            // finishes, unless the row has been bound again since.
            FilterThumbTask ftt = new FilterThumbTask(i-1, ivFilterIcon);
            // The tag is set before execute, so the task's completion check already sees itself as
            // the current owner of the view.
            ivFilterIcon.setTag(ftt);
            ftt.execute();
            // Adapter positions are one ahead of filter indices. For example, position 3 shows
            // filterNames[2].
            tvFilterName.setText(FilterTypes.filterNames[i-1]);
            tvFilterName.setTypeface(typeface);
        }

        // selectedPosition is an adapter position, so 0 selects the default row.
        if (i == selectedPosition) {
            ivFilterSelected.setVisibility(View.VISIBLE);
            tvFilterName.setTextColor(0xFF00FFF0);
        }
        else {
            ivFilterSelected.setVisibility(View.INVISIBLE);
            tvFilterName.setTextColor(0xFFFFFFFF);
        }

        return filterItemLayout;
    }

    /**
     * Renders one filter thumbnail: position is the filter index (adapter position minus one), and
     * imageView is the view that may receive the result.
     */
    public class FilterThumbTask extends AsyncTask<Void, Void, Void> {
        public int position;
        public ImageView imageView;

        public Bitmap filteredBitmap;



        public FilterThumbTask(int position, ImageView imageView) {
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public Void doInBackground(Void... voids) {
            GPUImageFilter mFilterEffect = FilterTypes.createFilter(context, FilterTypes.filterList.get(position).getType());
            FilterProcessor filterProcessor = new FilterProcessor(context);
            filterProcessor.setImage(placeholder);
            // The output is read before release is called, because it is taken from the processor
            // that release disposes of.
            EffectBinder.bindEffect(position, filterProcessor, mFilterEffect, GridCollageActivity.sharedFilterParams);
            filteredBitmap = filterProcessor.getOutput();
            filterProcessor.release();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The bitmap is applied only when the view's tag is still this task. Otherwise the row
            // has been rebound, or reset to the default row, since this task started.
            if (imageView.getTag() == this)
                imageView.setImageBitmap(filteredBitmap);
        }
    }
}
