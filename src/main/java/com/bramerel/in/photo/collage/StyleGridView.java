/*
 * A GridCell of layout templates for one style group; the constructor loads a typed array of
 * backgrounds chosen by index and paints one per item view. When items are not bound, and on
 * refresh for gridType 2, the item whose id minus 10000 equals the host's background index shows a
 * selected marker, and the others are cleared. Clicks report the item position to the listener,
 * unless a task is running, in which case GridCell handles them.
 */
package com.bramerel.in.photo.collage;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.in.photo.collage.app.GridCollageActivity;

public class StyleGridView extends GridCell {
    public int styleIndex;
    public TypedArray styleArray;

    public StyleGridView(GridCollageActivity ctx, int itemCount, int gridType,
                         int index, ImageSelectionListener listener, boolean haveItemBound) {
        // Item count, type and listener setup is left to GridCell; the style-specific state is set
        // below.
        super(ctx, itemCount, gridType, listener);
        styleIndex = index;
        // groupIndex is a GridCell field, and it holds the same index as styleIndex.
        groupIndex = styleIndex;

        // index selects one of these ten arrays, so it must be 0..9 or an
        // ArrayIndexOutOfBoundsException is thrown.
        int[] ids = new int[]{
                R.array.ic_color_drawable,
                R.array.pc_layout_tem_100,
                R.array.pc_layout_tem_200, R.array.pc_layout_tem_300,
                R.array.pc_layout_tem_400, R.array.pc_layout_tem_500,
                R.array.pc_layout_tem_600, R.array.pc_layout_tem_700,
                R.array.pc_layout_tem_800, R.array.pc_layout_tem_900,
        };
        if (styleArray != null)
            styleArray.recycle();
        styleArray = ctx.getResources()
                .obtainTypedArray(ids[index]);

        itemBound = haveItemBound;
        if (!haveItemBound) {
            for (int i = 0; i < itemCount; i++) {
                // Relies on host being a GridCollageActivity and on item ids being 10000 plus
                // position; item 10002 is marked when the background index is 2.
                if (itemViews[i].getId() - 10000 == ((GridCollageActivity) host).getBackgroundIndex())
                    itemViews[i].setImageResource(R.drawable.pc_sub_style_selected);
                else
                    itemViews[i].setImageResource(0);
            }
        }

        applyBackgrounds();
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    @Override
    public String getItemLabel(int i) {
        return null;
    }

    public void applyBackgrounds() {
        // Item i gets the i-th resource id of the array, or 0 when that entry is not a resource.
        // An exception for one item is swallowed and the loop moves on.
        for (int i = 0; i < itemViews.length; i++) {
            try {
                itemViews[i].setBackgroundResource(styleArray
                        .getResourceId(i, 0));
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    @Override
    public int getChildPositionX() {
        // For gridType 2, the x position is the left edge of the child at the background index.
        if (gridType == 2) {
            View view = getChildAt(((GridCollageActivity) host)
                    .getBackgroundIndex());
            return view.getLeft();
        }
        return super.getChildPositionX();
    }

    @Override
    public void onClick(View view) {
        if (GridCollageActivity.isAnyTaskRunning())
            super.onClick(view);
        else if (itemBound) {
            // Ids start at 10000, so item id 10003 reports position 4 here and 3 in the unbound
            // branch below.
            int i = view.getId() - 10000 + 1;
            if (listener != null) {
                listener.onItemSelected(gridType, i, i);
            }
        } else {
            int i = view.getId() - 10000;
            if (listener != null) {
                listener.onItemSelected(gridType, i, i);
            }
        }
    }

    /**
     * True when the templates shown are not those for count images.
     */
    public boolean isCountChanged(int count) {
        return styleIndex != count;
    }

    @Override
    public int getItemIndex(int i) {
        // Packs group and item into one number; style 3, item 5 gives 305. The number stays unique
        // only while the item index is below 100.
        return this.styleIndex * 100 + i;
    }

    @Override
    public void refresh() {
        super.refresh();

        if (gridType == 2) {
            for (int i = 0; i < itemCount; i++) {
                if (itemViews[i].getId() - 10000 == ((GridCollageActivity) host).getBackgroundIndex())
                    itemViews[i].setImageResource(R.drawable.pc_sub_style_selected);
                else
                    itemViews[i].setImageResource(0);
            }
        }
    }
}
