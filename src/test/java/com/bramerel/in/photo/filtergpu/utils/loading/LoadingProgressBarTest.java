/*
 * Checks that a new LoadingProgressBar's indeterminate drawable is a DefaultSprite. It also checks
 * that setColor on the bar reaches that sprite, whose getColor folds the sprite's alpha into the
 * colour's alpha byte.
 */
package com.bramerel.in.photo.filtergpu.utils.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramerel.in.photo.collage.DefaultSprite;
import com.bramerel.in.photo.collage.LoadingSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingProgressBarTest {

    @Test
    public void barColorsItsSpriteWhoseAlphaScalesTheColor() {
        LoadingProgressBar bar = new LoadingProgressBar(RuntimeEnvironment.getApplication());
        LoadingSprite sprite = bar.getIndeterminateDrawable();
        assertTrue(sprite instanceof DefaultSprite);

        bar.setColor(0xFFFF0000);
        sprite.setAlpha(128);
        // The alpha byte 0xFF scaled by 128/255 gives 128, that is 0x80, while the red, green and
        // blue bytes stay as set.
        assertEquals(0x80FF0000, sprite.getColor());
    }
}
