package com.bramerel.in.photo.collage;

import android.util.Pair;

/**
 * A built-in sticker group id and whether it is shown.
 */
public class StickerInfo2 extends Pair<String, Boolean> {
    public StickerInfo2(String id, Boolean shown) {
        super(id, shown);
    }
}
