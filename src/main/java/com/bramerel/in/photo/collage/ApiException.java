package com.bramerel.in.photo.collage;

/**
 * A {@link SdkException} subtype.
 */
public class ApiException extends SdkException {

    /**
     * Fixed so serialized instances stay compatible while the fields do not change.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@link ApiException}.
     *
     * @param message an error message
     */
    public ApiException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@link ApiException}.
     *
     * @param throwable a {@link Throwable} that caused the error
     */
    public ApiException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs a new {@link ApiException}.
     *
     * @param message an error message
     * @param throwable a {@link Throwable} that caused the error
     */
    public ApiException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Constructs a new {@link ApiException}.
     */
    public ApiException() {
        super();
    }
}
