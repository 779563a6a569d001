package com.bramerel.collage.top.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.in.photo.collage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** A picker-like host: a four-column grid, the flying image, and the count of picks. */
    public static class Host extends AppCompatActivity implements BaseFragment.SelectionCallback {
        int picked;
        boolean ready = true;
        RecyclerView grid;
        ImageView flyImage;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            grid = new RecyclerView(this);
            grid.setLayoutManager(new GridLayoutManager(this, 4));
            grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View cell = new View(parent.getContext());
                    cell.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                    return new RecyclerView.ViewHolder(cell) {};
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 8;
                }
            });
            root.addView(grid);
            flyImage = new ImageView(this);
            root.addView(flyImage, new FrameLayout.LayoutParams(10, 10));
            setContentView(root);
        }

        @Override
        public int getSelectedCount() {
            return picked + 1;
        }

        @Override
        public boolean canSelectMore() {
            return ready;
        }
    }

    public static class Tab extends BaseFragment {
        @Override
        public void initViews(View view) {
        }

        @Override
        public void setListeners() {
        }

        @Override
        public void loadData() {
        }
    }

    @Test
    public void aTappedPhotoFliesUntilNineArePickedAndNotWhileOneIsInFlight() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Tab tab = new Tab();
        host.getSupportFragmentManager().beginTransaction().add(tab, "tab").commitNow();
        tab.floatImage = host.flyImage;
        shadowOf(Looper.getMainLooper()).idle();

        host.picked = 8;
        assertSame(host.grid.getChildAt(5), tab.showFlyImage(5, host.grid));
        assertNotNull(host.flyImage.getDrawable());
        assertEquals(50, host.flyImage.getLayoutParams().width);

        host.picked = 9;
        assertNull(tab.showFlyImage(5, host.grid));
        assertEquals(host.getString(R.string.max_select_pic_hint), ShadowToast.getTextOfLatestToast());

        host.picked = 0;
        host.ready = false;
        assertNull(tab.showFlyImage(5, host.grid));
    }
}
