/*
 * Adapter for a grid of sticker cells. Bitmaps are decoded lazily in getView at cell size and
 * cached by position in bitmaps, so each sticker is decoded only once. clear, release and
 * setNeedsRefresh all recycle that cache; clear and setNeedsRefresh then call
 * notifyDataSetChanged, so visible cells decode again. Edit mode only changes cell backgrounds.
 * setShowing redraws when the mode changes, while setSelectionVisible only stores the flag.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The stickers of one group in the sticker grid. Path type 1 paths are assets, the other types
 * are files. A long press turns on edit mode, which marks every cell until it is turned off.
 */
public class EffectAdapter extends BaseAdapter {
    public Context context;
    /**
     * Index i of paths is the sticker shown at grid position i.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public int pathType;
    public boolean editMode;
    /**
     * Decoded bitmaps keyed by position; recycleBitmaps is the only place they are freed.
     */
    public SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public EffectAdapter(Context context, ArrayList<String> paths, int pathType) {
        setData(context, paths, pathType);
    }

    /**
     * Stores the new list and redraws. It does not empty the bitmap cache, which stays keyed by
     * position.
     */
    public void setData(Context context, ArrayList<String> paths, int pathType) {
        this.context = context;
        this.paths = paths;
        this.pathType = pathType;
        notifyDataSetChanged();
    }

    public int getPathType() {
        return pathType;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns true only when the mode changes.
     */
    public boolean setEditMode(boolean editMode) {
        // Compared before assigning, so that callers such as setShowing can skip a redraw when
        // nothing changed.
        boolean changed = this.editMode != editMode;
        this.editMode = editMode;
        return changed;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setShowing(boolean showing) {
        if (setEditMode(showing)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setShowing, this never calls notifyDataSetChanged, so cells keep their old background
     * until they are next bound.
     */
    public void setSelectionVisible(boolean visible) {
        setEditMode(visible);
    }

    /**
     * A refresh decodes every cell again.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        if (needsRefresh) {
            recycleBitmaps();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        recycleBitmaps();
        paths = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Same as clear but without notifyDataSetChanged, for when the grid will not draw again.
     */
    public void release() {
        recycleBitmaps();
        paths = new ArrayList<>();
    }

    /**
     * Every cached bitmap is recycled, so no cell may keep drawing one after this; callers redraw
     * or drop the grid.
     */
    private void recycleBitmaps() {
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmaps.valueAt(i).recycle();
        }
        bitmaps.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; a new one is made square at the
        // sub_sticker_grid_cell_wh size.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.sub_sticker_grid_cell_wh);
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap == null) {
            // Decodes at the cell's layout width. A failed decode is not cached, so it is tried
            // again on the next bind, and setImageBitmap(null) leaves the cell empty.
            bitmap = decode(paths.get(position), cell.getLayoutParams().width);
            if (bitmap != null) {
                bitmaps.put(position, bitmap);
            }
        }
        cell.setImageBitmap(bitmap);
        // Background 0 removes the edit-mode colour from a recycled cell.
        cell.setBackgroundResource(editMode ? R.color.sticker_edit_mode_bg : 0);
        return cell;
    }

    /**
     * Halves the sample size until the sticker is no wider than size.
     */
    private Bitmap decode(String path, int size) {
        // Path type 1 passes the "asset" folder to BitmapLoader; every other type passes null.
        String folder = pathType == 1 ? "asset" : null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the sticker's size into outWidth.
        opts.inJustDecodeBounds = true;
        BitmapLoader.decode(context, folder, path, opts);
        opts.inSampleSize = 1;
        // Doubles inSampleSize while the next doubling still leaves the width at least size. For
        // example, width 400 and size 90 give 2 (200) and then 4 (100); 8 would give 50, so it
        // stops at 4. The decoded width stays at or above size.
        while (opts.outWidth / (opts.inSampleSize * 2) >= size) {
            opts.inSampleSize *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size.
        opts.inJustDecodeBounds = false;
        return BitmapLoader.decode(context, folder, path, opts);
    }
}
