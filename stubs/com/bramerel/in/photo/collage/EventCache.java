/*
 * Stand-in for the analytics SDK's store of events not yet sent: no analytics service is here, so
 * no event is kept and reset has nothing to drop.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

public class EventCache {
    private static EventCache instance;

    public static synchronized EventCache getInstance(Context context) {
        if (instance == null) {
            instance = new EventCache();
        }
        return instance;
    }

    public void reset(boolean sessions, boolean events) {
    }
}
