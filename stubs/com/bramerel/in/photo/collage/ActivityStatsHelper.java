/*
 * Stand-in for the analytics SDK's page statistics: no analytics service is here, so the
 * activities' resume and pause, and the values saved for it, are not reported anywhere.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

public class ActivityStatsHelper {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void saveString(Context context, String key, String value) {
    }
}
