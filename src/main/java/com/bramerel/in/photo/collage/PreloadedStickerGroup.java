/*
 * A Pair whose first is the group id and whose second is whether the group is shown.
 */
package com.bramerel.in.photo.collage;

import android.util.Pair;

/**
 * A built-in sticker group id and whether it is shown.
 */
public class PreloadedStickerGroup extends Pair<String, Boolean> {
    public PreloadedStickerGroup(String id, Boolean shown) {
        super(id, shown);
    }
}
