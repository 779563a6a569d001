/*
 * Shows the photos of one album as a grid of PicItemView cells, loading each image from the file
 * path held in its PhotoRecord and reporting taps by adapter position. updatePics replaces the
 * list reference and redraws everything. A listener set after binding only reaches rows bound
 * later.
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

public class AlbumPicAdapter extends RecyclerView.Adapter<AlbumPicAdapter.ViewHolder> implements AdapteAlbumEnable {

    public Context context;

    public List<PhotoRecord> pics;

    public OnPicItemClickListener listener;

    public AlbumPicAdapter(Context context, List<PhotoRecord> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    public void setListener(OnPicItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, and the holder caches the cell's inner
        // image view so binding needs no lookups.
        PicItemView view = new PicItemView(context);
        ViewHolder holder = new ViewHolder(view);
        holder.image = view.getImageView();
        return holder;
    }


    public void updatePics(List<PhotoRecord> pics) {
        this.pics = pics;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AlbumPicAdapter.ViewHolder holder, final int position) {
        String url = "file://" + pics.get(position).description;
        ImageLoader.with(context)
                .load(url)
                .crossFade()
                .into(holder.image);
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
     * Ids equal positions, so an item's id changes whenever the list is reordered or replaced.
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

    public interface OnPicItemClickListener {
        public void onItemClick(int position);
    }
}
