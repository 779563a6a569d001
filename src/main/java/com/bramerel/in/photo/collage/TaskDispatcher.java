/*
 * A lazily created singleton that forwards each task to ThreadRunner.submit; the context passed to
 * getInstance is not used.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

/**
 * Hands work to ThreadRunner's background thread.
 */
public final class TaskDispatcher {
    public static TaskDispatcher instance;

    /**
     * synchronized, so two threads racing on the first call get one instance.
     */
    public static synchronized TaskDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void submit(Runnable task) {
        ThreadRunner.submit(task);
    }
}
