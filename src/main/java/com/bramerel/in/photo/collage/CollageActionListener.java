/*
 * Editor callbacks that turn a CollageItem into its view; the sticker variant declares
 * IOException, so callers must handle it.
 */
package com.bramerel.in.photo.collage;

import java.io.IOException;

/**
 * Implemented by the collage editor: builds the views of text and sticker items.
 */
public interface CollageActionListener {
    DecorateItemView createItemView(CollageItem item);

    DecorateItemView createStickerItem(CollageItem item) throws IOException;
}
