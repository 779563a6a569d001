/*
 * Marker interface with no methods, implemented by AlbumAdapter and AlbumPicAdapter; it only nests
 * a plain RecyclerView view holder.
 */
package com.bramerel.collage.top.edit.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapteAlbumEnable {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
