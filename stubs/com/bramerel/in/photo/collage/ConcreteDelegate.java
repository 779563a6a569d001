/*
 * Stand-in for the analytics SDK's recorder of events and sessions: no analytics service is here,
 * so it records nothing.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

public class ConcreteDelegate implements Delegate {
    public ConcreteDelegate(Context context) {
    }

    @Override
    public void logEvent(Object event) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
