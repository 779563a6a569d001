/*
 * Passes count, mode and listener to GridCell, then assigns groupIndex to index. GridCell's
 * constructor therefore runs before groupIndex holds that value.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

/**
 * Colour panel of the text editor: a GridCell of count swatches, mode 3 for the text colour and
 * mode 4 for the text background.
 */
public class ColorChangeListener extends GridCell {

    public ColorChangeListener(Context context, int count, int mode, int index,
                               ImageSelectionListener listener) {
        super(context, count, mode, listener);
        groupIndex = index;
    }
}
