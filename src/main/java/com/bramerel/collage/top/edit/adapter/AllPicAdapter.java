/*
 * Binds every photo as a PicItemView cell, loading each image from the file path in its
 * PhotoRecord and reporting a tap's position to the listener. Binding matches the album picture
 * grid, but this adapter does not implement AdapteAlbumEnable.
 */
package com.bramerel.collage.top.edit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.in.photo.collage.ImageLoader;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.PicItemView;

import java.util.List;

public class AllPicAdapter extends RecyclerView.Adapter<AllPicAdapter.ViewHolder> {

    public Context context;

    public List<PhotoRecord> pics;

    public OnAllPicItemClickListener listener;

    public AllPicAdapter(Context context, List<PhotoRecord> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    public void setListener(OnAllPicItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One new PicItemView per holder; RecyclerView reuses it across positions as rows scroll.
        PicItemView view = new PicItemView(context);
        ViewHolder holder = new ViewHolder(view);
        holder.image = view.getImageView();
        return holder;
    }


    /**
     * Swaps the list reference and redraws every row; the old list is no longer read.
     */
    public void updatePics(List<PhotoRecord> pics) {
        this.pics = pics;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AllPicAdapter.ViewHolder holder, final int position) {
        String url = "file://" + pics.get(position).description;
        ImageLoader.with(context)
                .load(url)
                .crossFade()
                .into(holder.image);
        // The click handler captures the position at bind time, so it stays correct only until
        // items move without a rebind.
        if (listener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }


    /**
     * Position doubles as id, so ids are not tied to particular photos.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnAllPicItemClickListener {
        public void onItemClick(int position);
    }
}
