package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.utils.ShareBoardlistener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The share board of the save screen, built as the editor builds it. */
@RunWith(RobolectricTestRunner.class)
public class PanelHolderTest {

    @Test
    public void boardShowsEveryTargetAndHandsATapToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        final List<String> taps = new ArrayList<>();
        PanelHolder holder = new PanelHolder(activity).withText("hello")
                .withMedia(new ShareImage(activity, R.drawable.ic_action_share))
                .addButton("instagram_name", "instagram_name", "share1", "instagram")
                .addButton("facebook_name", "facebook_name", "share2", "fackbook")
                .addButton("whatsApp_name", "whatsApp_name", "share4", "WhatsApp")
                .addButton("moment_name", "moment_name", "share_wx_mm", "moment")
                .addButton("twitter_name", "twitter_name", "share3", "twitter")
                .addButton("LINE_name", "LINE_name", "share7", "LINE")
                .addButton("pinterest_name", "pinterest_name", "share6", "pinterest")
                .addButton("more_name", "more_name", "share8", "more")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onShareItemClick(ShareItem item, ShareContent platform) {
                        taps.add(item.keyword + "/" + platform);
                    }
                });
        holder.show(parent);

        GridView grid = (GridView) holder.panel.container;
        ListAdapter adapter = grid.getAdapter();
        assertEquals(8, adapter.getCount());
        // Two rows of four.
        assertEquals(2 * activity.getResources().getDimensionPixelSize(R.dimen.sharelayout_item_height),
                grid.getLayoutParams().height);
        String[] labels = {"Instagram", "Facebook", "WhatsApp", "Moments", "Twitter", "LINE", "Pinterest", "More"};
        for (int i = 0; i < labels.length; i++) {
            View row = adapter.getView(i, null, grid);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.umeng_socialize_shareboard_pltform_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.umeng_socialize_shareboard_image)).getDrawable());
        }

        adapter.getView(2, null, grid).performClick();
        assertEquals("whatsApp_name/null", taps.get(0));

        holder.close();
        assertEquals(0, parent.getChildCount());
        assertNull(holder.panel);
    }
}
