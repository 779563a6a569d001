/*
 * Turns dp into pixels and reads the screen and status-bar sizes from the context's resources.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

/**
 * Screen size and density helpers.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5;
        // 10 dp at 2.625 is 26.25, giving 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar, 0 when the system does not say.
     */
    public static int getTopBarHeight(Context context) {
        // Looked up by name in the android package; getIdentifier gives 0 when no such resource
        // exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
