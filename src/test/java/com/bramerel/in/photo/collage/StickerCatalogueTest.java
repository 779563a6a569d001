package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sticker groups that SubStickerListView reads and the grid then lists. */
@RunWith(RobolectricTestRunner.class)
public class StickerCatalogueTest {

    @Test
    public void everyGroupHasAThumbnailAndStickers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AssetManager assets = context.getAssets();
        JSONArray groups = AssetsUtil.readJsonArray(assets, AssetsUtil.getStickerConfigName());

        assertNotNull(groups);
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapLoader.decode(context, "asset", group.getString("name"), opts);
            assertTrue(opts.outWidth > 0);
            String[] stickers = assets.list(group.getString("path"));
            assertTrue(stickers.length > 0);
            assertNotNull(BitmapLoader.decode(context, "asset", group.getString("path") + "/" + stickers[0],
                    new BitmapFactory.Options()));
        }
    }

    @Test
    public void aMissingCatalogueOrThumbnailGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(AssetsUtil.readJsonArray(context.getAssets(), "sticker/none.json"));
        assertNull(BitmapLoader.decode(context, "asset", "sticker/none.png", new BitmapFactory.Options()));
    }
}
