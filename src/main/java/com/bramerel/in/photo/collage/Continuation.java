package com.bramerel.in.photo.collage;

public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult continueWith(Task2<TTaskResult> task) throws Exception;
}
