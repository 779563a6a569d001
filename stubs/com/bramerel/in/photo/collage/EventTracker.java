/*
 * Stand-in for the analytics SDK's event log: no analytics service is here, so the events are
 * not sent anywhere.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

public class EventTracker {

    public static void logEvent(Context context, String event, String value) {
    }
}
