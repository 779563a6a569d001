/*
 * Binds a list of AlbumItem entries to RecyclerView rows showing a cover thumbnail, a name and a
 * photo count, and reports row taps by position. The row layout depends on which activity hosts
 * the adapter, so construction needs that activity as well as a context. The list is kept by
 * reference. updateAlbums swaps in a new list and redraws every row. setListener must be called
 * before rows are bound for their taps to be reported.
 */
package com.bramerel.collage.top.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.top.edit.activity.PuzzlePickerNewActivity;
import com.bramerel.in.photo.collage.AlbumItem;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.ReplaceDialogActivity;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> implements AdapteAlbumEnable {

    public final String TAG = AlbumAdapter.class.getSimpleName();

    /**
     * Shared with the caller, not copied; getItemCount and every bind read it directly.
     */
    public List<AlbumItem> albums;
    public Context context;
    public Activity activity;
    public OnAlbumItemClickListener listener;

    public AlbumAdapter(Context context, List<AlbumItem> albums, Activity activity) {
        this.context = context;
        this.albums = albums;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setListener(OnAlbumItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The host activity picks the row layout. Any other activity leaves view null, so the
        // findViewById calls below throw NullPointerException.
        if (activity instanceof PuzzlePickerNewActivity) {
            view = View.inflate(context, R.layout.dialog_item, null);
        } else if (activity instanceof ReplaceDialogActivity) {
            view = View.inflate(context, R.layout.dialog_replace_item, null);
        }
        ViewHolder holder = new ViewHolder(view);
        holder.thumbnail = view.findViewById(R.id.item_imageView);
        holder.nameView = view.findViewById(R.id.item_name);
        holder.countView = view.findViewById(R.id.item_sum);
        holder.itemLayout = view.findViewById(R.id.item_layout);
        return holder;
    }


    public void updateAlbums(List<AlbumItem> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.ViewHolder holder, final int position) {

        holder.nameView.setText(albums.get(position).getName());
        holder.bitmap = albums.get(position).getCover();
        // Albums without a cover fall back to the collage_null drawable, so every row still gets a
        // thumbnail.
        if (holder.bitmap == null) {
            holder.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_null);
        }
        // extractThumbnail scales and center-crops to exactly 300 by 300 pixels, so covers of any
        // aspect ratio fill the same square.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(holder.bitmap, 300, 300);
        holder.thumbnail.setImageBitmap(bitmap);
        // Appending an empty string turns the count into a CharSequence, so setText shows the
        // number instead of treating the int as a string resource id.
        holder.countView.setText(albums.get(position).getCount() + "");
        if (listener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView countView;
        public Bitmap bitmap;

        public RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnAlbumItemClickListener {
        public void onItemClick(int position);
    }
}
