/*
 * Supplies an identifier value that KeyedPrefs registers under the "uop" name, read from the app's
 * shared preferences at each call.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.content.SharedPreferences;

public class UopPreferenceSource extends KeyedPrefs {
    public static final String PREFS_NAME = "uop";
    public Context context;

    public UopPreferenceSource(Context context) {
        super(PREFS_NAME);
        this.context = context;
    }

    @Override
    public String getIdentifierValue() {
        SharedPreferences mShare = PrefsUtil.getPreferences(this.context);
        // Returns an empty string both when the preferences are unavailable and when the "uopdta"
        // entry is absent.
        return mShare != null ? mShare.getString("uopdta", "") : "";
    }
}
