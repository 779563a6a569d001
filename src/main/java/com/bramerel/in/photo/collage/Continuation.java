/*
 * Callback contract that turns a finished bolts Task into the next result and may throw.
 */
package com.bramerel.in.photo.collage;

import bolts.Task;

public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult continueWith(Task<TTaskResult> task) throws Exception;
}
