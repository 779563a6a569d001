/*
 * Inflates the share board, sizes its grid to fit every row, fills it through ShareBoardAdapter
 * and adds it to the given layout at once. The adapter gets this controller, from which the
 * listener is read.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

/**
 * The share board on the screen: layout, at the bottom of the layout that shows it, holds
 * container, a grid of the targets four to a row; a tap on a target goes to the listener.
 */
public class ShareController {
    public final RelativeLayout layout;
    public final View container;
    public final ShareBoardlistener listener;

    public ShareController(RelativeLayout parent, List<ShareItem> items, ShareBoardlistener listener) {
        this.listener = listener;
        Context context = parent.getContext();
        // Inflated without attaching so the parent's layout params apply; it is added to the
        // parent explicitly below.
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.share_board, parent, false);
        GridView grid = layout.findViewById(R.id.share_board_grid);
        // A GridView that wraps its content measures one row only, so the height is set to all
        // rows.
        int rows = (items.size() + 3) / 4;
        grid.getLayoutParams().height = rows * context.getResources().getDimensionPixelSize(R.dimen.sharelayout_item_height);
        grid.setAdapter(new ShareBoardAdapter(context, items, this));
        container = grid;
        parent.addView(layout);
    }

    public ShareBoardlistener getListener() {
        return listener;
    }
}
