/*
 * Unchecked, so it passes through callers without throws clauses; its four constructors mirror
 * those of RuntimeException.
 */
package com.bramerel.in.photo.collage;

/**
 * An error raised by the SDK.
 */
public class SdkException extends RuntimeException {

    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable throwable) {
        super(throwable);
    }

    public SdkException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
