/*
 * One wrapper around executeOnExecutor with the shared pool; params reach doInBackground
 * unchanged.
 */
package com.bramerel.in.photo.collage;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    /**
     * Runs the task on the thread pool, so tasks run side by side instead of one after another.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
