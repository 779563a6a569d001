/*
 * Stand-in for RecyclerViewHeader of the recyclerviewheader library, which the registry does not
 * serve: a header laid out over the top of a vertical RecyclerView that scrolls away with it.
 * Only attachTo, the member that the app calls, is here.
 */
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recycler;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header must already sit at the top of the list in the layout (headerAlreadyAligned, the
     * only way the app calls it): the first row is pushed down by the header's height, and the
     * header follows that row while the list scrolls, hidden once the row is gone.
     */
    public void attachTo(RecyclerView recycler, boolean headerAlreadyAligned) {
        this.recycler = recycler;
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? getHeight() : 0;
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View first = recyclerView.getChildAt(0);
                boolean firstShown = first != null && recyclerView.getChildAdapterPosition(first) == 0;
                setVisibility(firstShown ? VISIBLE : INVISIBLE);
                if (firstShown) {
                    setTranslationY(recyclerView.getLayoutManager().getDecoratedTop(first));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && recycler != null) {
            recycler.invalidateItemDecorations();
        }
    }
}
