/*
 * logEvent accepts any Object, so each implementation decides which event types it handles.
 */
package com.bramerel.in.photo.collage;

/**
 * Records events and the start and stop of a session.
 */
public interface Delegate {

    void logEvent(Object event);

    void start();

    void stop();
}
