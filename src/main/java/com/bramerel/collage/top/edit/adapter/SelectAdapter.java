/*
 * Binds PhotoRecord items to SelectItemView cells that show a photo and a check mark, and reports
 * taps by position. Check mark visibility depends on selectedItem, which each bind overwrites. It
 * therefore follows bind order more than any chosen item.
 */
package com.bramerel.collage.top.edit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.in.photo.collage.ImageLoader;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.SelectItemView;

import java.util.List;

public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.ViewHolder> {

    public Context context;
    public List<PhotoRecord> items;
    public OnSelectItemClickListener listener;
    /**
     * Holds the item from the most recent bind, not a user choice; onBindViewHolder reads it
     * before replacing it.
     */
    public PhotoRecord selectedItem;

    public SelectAdapter(Context context, List<PhotoRecord> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnSelectItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectItemView view = new SelectItemView(context);
        ViewHolder holder = new ViewHolder(view);
        holder.image = view.getImageView();
        holder.checkImage = view.getCheckImg();
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the very first bind finds selectedItem null. From then on every bound cell shows
        // its check mark unless the entry is a placeholder.
        if (selectedItem != null) {
            holder.checkImage.setVisibility(View.VISIBLE);
        }

        selectedItem = items.get(position);
        // placeholder entries hide the check mark
        if ("nullView".equals(selectedItem.getPath())) {
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        String url = "file://" + selectedItem.description;
        ImageLoader.with(context).load(url).crossFade(300).into(holder.image);

        // The tap handler is only attached when a listener was set before binding, and it keeps
        // the bind-time position.
        if (listener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView checkImage;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    public interface OnSelectItemClickListener {
        public void onItemClick(int position);
    }
}
