/*
 * ArcMenu is a FrameLayout that owns one ArcLayout overlay. The overlay stays hidden until showAt
 * places it around a screen point, and collapse hides it again. init fills the arc with one
 * ImageView per icon, and each click goes through onItemClicked to the registered listener with
 * the item's index. attach supplies the Activity handed to the listener, which otherwise gets the
 * view's own context. setLockItemSelected treats index 1 as the lock item.
 */
package com.bramerel.in.photo.arcmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Overlay that shows a small arc of item buttons at a touched point and reports the tapped item.
 */
public class ArcMenu extends FrameLayout {

    public interface OnMenuItemClickListener {
        void onItemClick(Context context, View view, int pos);
    }

    /**
     * Lays its children out on a half circle opening upwards, first item on the left.
     */
    public static class ArcLayout extends FrameLayout {
        /**
         * Set true by showAt and false by collapse, and nothing else writes it, so isOpen reflects
         * whether the overlay is shown.
         */
        public boolean expanded;
        public final int itemSize;
        public final int radius;

        public ArcLayout(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes in dp are turned into pixels once; at density 2 items are 96 px and the radius
            // is 128 px.
            itemSize = (int) (48 * density);
            radius = (int) (64 * density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Every child is measured as exactly itemSize square whatever the parent asks, and the
            // layout's own size is the box around a half circle of item centres, e.g. 2*128+96 =
            // 352 by 128+96 = 224 px at density 2.
            int spec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(spec, spec);
            }
            setMeasuredDimension(2 * radius + itemSize, radius + itemSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int count = getChildCount();
            // The circle's centre sits half an item in from the left and radius plus half an item
            // down, i.e. at the bottom middle of the box.
            float centerX = radius + itemSize / 2f;
            float centerY = radius + itemSize / 2f;
            for (int i = 0; i < count; i++) {
                // Angles run from pi (leftmost) to 0 (rightmost) in equal steps; three items get
                // pi, pi/2 and 0, so the middle one sits straight above the centre. A single item
                // is put at pi/2, which also avoids dividing by zero.
                double angle = Math.PI - (count > 1 ? Math.PI * i / (count - 1) : Math.PI / 2);
                int x = (int) (centerX + radius * Math.cos(angle) - itemSize / 2f);
                // The sine is subtracted because screen y grows downward, so the arc opens upward;
                // both coordinates then move back half an item to give the child's top-left
                // corner.
                int y = (int) (centerY - radius * Math.sin(angle) - itemSize / 2f);
                getChildAt(i).layout(x, y, x + itemSize, y + itemSize);
            }
        }
    }

    public final ArcLayout arcLayout;
    public OnMenuItemClickListener listener;
    public Activity activity;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcLayout = new ArcLayout(context);
        // Hidden from the start, so the overlay draws nothing until showAt.
        arcLayout.setVisibility(GONE);
        addView(arcLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the menu with one button per icon; item i reports position i.
     */
    public static void init(ArcMenu menu, int[] iconResIds, Activity activity) {
        // Clearing first lets init be called again without doubling the items.
        menu.arcLayout.removeAllViews();
        for (int i = 0; i < iconResIds.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own index.
            final int pos = i;
            ImageView item = new ImageView(activity);
            item.setImageResource(iconResIds[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.onItemClicked(view, pos);
                }
            });
            menu.arcLayout.addView(item);
        }
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void onItemClicked(View view, int pos) {
        if (listener != null) {
            listener.onItemClick(activity != null ? activity : getContext(), view, pos);
        }
    }

    public ArcLayout getArcLayout() {
        return arcLayout;
    }

    public boolean isOpen() {
        return arcLayout.expanded;
    }

    /**
     * Marks the lock item (position 1) selected while the touched image is locked.
     */
    public void setLockItemSelected(boolean selected) {
        // getChildAt returns null when there are fewer than two items, which the check covers.
        View lockItem = arcLayout.getChildAt(1);
        if (lockItem != null) {
            lockItem.setSelected(selected);
        }
    }

    /**
     * Opens the arc centred on the screen point (x, y); its top-left corner is kept within
     * [minX, maxX] x [minY, maxY] in screen coordinates.
     */
    public void showAt(float x, float y, float minX, float maxX, float minY, float maxY) {
        // Specs of 0 mean UNSPECIFIED; ArcLayout ignores them and reports its fixed size, which
        // the clamp below needs.
        arcLayout.measure(0, 0);
        // Centres the box on the touch and clamps its corner, e.g. x=50 with width 352 and minX=0
        // gives max(0, 50-176) = 0. minX is applied last, so it wins if minX > maxX.
        float left = Math.max(minX, Math.min(maxX, x - arcLayout.getMeasuredWidth() / 2f));
        float top = Math.max(minY, Math.min(maxY, y - arcLayout.getMeasuredHeight() / 2f));
        int[] location = new int[2];
        getLocationOnScreen(location);
        // setX and setY are relative to this view, so the screen position is made local by
        // subtracting this view's screen origin.
        arcLayout.setX(left - location[0]);
        arcLayout.setY(top - location[1]);
        arcLayout.setVisibility(VISIBLE);
        arcLayout.expanded = true;
    }

    public void collapse() {
        arcLayout.setVisibility(GONE);
        arcLayout.expanded = false;
    }
}
