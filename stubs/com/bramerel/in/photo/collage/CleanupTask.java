/*
 * Stand-in for the analytics SDK's task that deletes stored events: no analytics service is here,
 * so no event is stored and the task has nothing to delete.
 */
package com.bramerel.in.photo.collage;

public class CleanupTask implements Runnable {
    @Override
    public void run() {
    }
}
