/*
 * Sends every message to Logcat at debug level.
 */
package com.bramerel.in.photo.collage;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
