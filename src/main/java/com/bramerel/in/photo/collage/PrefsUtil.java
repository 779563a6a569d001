/*
 * Opens the app-private preferences file sdk_prefs; every call, with any context of the app,
 * reaches the same file.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    public static final String PREFS_NAME = "sdk_prefs";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
