/*
 * A horizontal row of itemCount clickable square image views. Each view's id encodes its index, so
 * one click handler can map any click back to a position and report gridType, position and index
 * to the listener. needsRebuild tells a caller when the current strip no longer fits the requested
 * count or type.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of itemCount square item views with ids 10000 + i; a click reports the item
 * to the listener.
 */
public class GridCell extends LinearLayout implements View.OnClickListener {
    public Context host;
    public int gridType;
    public ImageView[] itemViews;
    public int itemCount;
    /**
     * Never read or written here.
     */
    public boolean itemBound;
    public ImageSelectionListener listener;
    public int groupIndex;
    /**
     * Set by a click or by setSelection, and read by getChildPositionX.
     */
    public int selectedPosition;

    public interface ImageSelectionListener {
        void onItemSelected(int type, int position, int index);
    }

    public GridCell(Context context, int itemCount, int gridType, ImageSelectionListener listener) {
        super(context);
        this.host = context;
        this.itemCount = itemCount;
        this.gridType = gridType;
        this.listener = listener;
        setOrientation(HORIZONTAL);
        // Every item is a square whose side is the bottom_menu_layout_icon_selected_w dimension.
        int size = getResources().getDimensionPixelSize(R.dimen.bottom_menu_layout_icon_selected_w);
        itemViews = new ImageView[itemCount];
        for (int i = 0; i < itemCount; i++) {
            ImageView view = new ImageView(context);
            // The id is 10000 + i, so onClick can recover i. For example, id 10003 gives position
            // 3.
            view.setId(10000 + i);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setOnClickListener(this);
            addView(view, new LayoutParams(size, size));
            itemViews[i] = view;
        }
    }

    /**
     * True when the strip was built for another item count or type.
     */
    public boolean needsRebuild(int count, int type) {
        return count != itemCount || type != gridType;
    }

    public String getItemLabel(int i) {
        return null;
    }

    /**
     * Position and index are the same here, so the listener gets the same value twice.
     */
    public int getItemIndex(int i) {
        return i;
    }

    /**
     * Left of the last clicked item, so a scroll view can bring it into sight.
     */
    public int getChildPositionX() {
        // getChildAt returns null for an index out of range, which gives 0. Before layout, getLeft
        // is also 0.
        View child = getChildAt(selectedPosition);
        return child == null ? 0 : child.getLeft();
    }

    public void setSelection(int position) {
        selectedPosition = position;
        // refresh only invalidates; it does not change any item view.
        refresh();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // Works only for the item views, which are the only views that got this listener.
        selectedPosition = view.getId() - 10000;
        if (listener != null) {
            // The selection is updated even when there is no listener.
            listener.onItemSelected(gridType, selectedPosition, getItemIndex(selectedPosition));
        }
    }
}
