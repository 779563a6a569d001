/*
 * Lists saved collage files as cards showing the image, its last-modified date and share and
 * delete controls, and maps each tap to an action code for one listener. Each bind hides the edit
 * bar and shadows, then loads the file through ImageLoader into a custom target. That target
 * reveals them and notifies the hosting context once the image is ready. setActionListener must be
 * called before rows are bound, since click handlers are only attached when a listener exists.
 */
package com.bramerel.collage.top.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.bramerel.collage.top.edit.view.CustomTestView;
import com.bramerel.in.photo.collage.DrawableViewTarget;
import com.bramerel.in.photo.collage.ImageLoader;
import com.bramerel.in.photo.collage.LoadAnimation;
import com.bramerel.in.photo.collage.LoadedDrawable;
import com.bramerel.in.photo.collage.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCollageAdapter extends RecyclerView.Adapter<MyCollageAdapter.ViewHolder> {

    public final String TAG = MyCollageAdapter.class.getSimpleName();

    public Context context;
    /**
     * Kept by reference; positions index straight into it for both the image and the date.
     */
    public List<File> files;
    public OnItemActionListener actionListener;

    /**
     * Overwritten from the context on every image load, so a value passed through the setter
     * beforehand is replaced before the adapter ever calls it.
     */
    public OnImageLoadedCallback imageLoadedCallback;


    public MyCollageAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @OnClick({2131296542, 2131296611, 2131296355, 2131296351})
    public void onClick(View view) {
        view.getId();
    }

    public void setImageLoadedCallback(OnImageLoadedCallback imageLoadedCallback) {
        this.imageLoadedCallback = imageLoadedCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the card the parent's layout
        // params without attaching it; RecyclerView attaches it itself.
        View root = LayoutInflater.from(context).inflate(R.layout.item_mycollage, parent, false);
        ViewHolder holder = new ViewHolder(root);
        holder.image = root.findViewById(R.id.mycollage);
        holder.shareView = root.findViewById(R.id.share);
        holder.deleteView = root.findViewById(R.id.delete);
        holder.dateView = root.findViewById(R.id.customTestView);
        holder.editLayout = root.findViewById(R.id.edit);
        // The edit bar and both shadows start hidden, and each bind hides them again until its
        // own image has loaded.
        holder.editLayout.setVisibility(View.GONE);
        holder.shadowDown = root.findViewById(R.id.shadow_down);
        holder.shadowDown.setVisibility(View.GONE);
        holder.shadowUp = root.findViewById(R.id.shadow_up);
        holder.shadowUp.setVisibility(View.GONE);


        return holder;
    }

    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.editLayout.setVisibility(View.GONE);
        holder.shadowDown.setVisibility(View.GONE);
        holder.shadowUp.setVisibility(View.GONE);
        // The File object is passed to the loader as is, and collage_null fills the card until the
        // target is called.
        ImageLoader.with(context)
                .load(files.get(position))
                .crossFade()
                .placeholder(R.drawable.collage_null)
                .intoTarget(new DrawableViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(LoadedDrawable resource, LoadAnimation<? super LoadedDrawable> animation) {
                        super.onResourceReady(resource, animation);

                        // the shadows and edit bar are shown only once the image has loaded
                        holder.shadowDown.setVisibility(View.VISIBLE);
                        holder.shadowUp.setVisibility(View.VISIBLE);
                        holder.editLayout.setVisibility(View.VISIBLE);
                        // The context must implement OnImageLoadedCallback, or this cast throws
                        // ClassCastException when the first image loads. onImageLoaded fires once for
                        // each image that finishes loading.
                        setImageLoadedCallback((OnImageLoadedCallback) context);
                        imageLoadedCallback.onImageLoaded();
                    }
                });

        // The pattern yields the abbreviated month, the day without zero padding and a four-digit
        // year, with one space on each side; Locale.UK keeps month names English whatever the
        // device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" MMM d yyyy ", Locale.UK);
        // File.lastModified returns 0 for a missing or unreadable file, which formats as the start
        // of the epoch rather than failing.
        long lastModified = files.get(position).lastModified();
        String text = simpleDateFormat.format(new Date(lastModified));
        holder.dateView.setText(text);

        // Every tappable view reports the same position with its own code: 0 image, 1 share, 2
        // delete, 3 date.
        if (actionListener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, holder.image, 0);
                }
            });
            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, holder.shareView, 1);
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, holder.deleteView, 2);
                }
            });
            holder.dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(position, holder.dateView, 3);
                }
            });
        }
    }


    /**
     * Holds the card's views, looked up once in onCreateViewHolder; dateView is a CustomTestView
     * that receives its text through setText.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView shareView;
        public ImageView shadowDown;
        public ImageView shadowUp;
        public ImageView deleteView;

        public CustomTestView dateView;

        public LinearLayout editLayout;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * action is 0 to 3 as assigned in onBindViewHolder, and view is the view that was tapped.
     */
    public interface OnItemActionListener {
        public void onItemAction(int position, View view, int action);
    }


    /**
     * Called once for each finished image load, not once per list.
     */
    public interface OnImageLoadedCallback {
        void onImageLoaded();
    }
}
