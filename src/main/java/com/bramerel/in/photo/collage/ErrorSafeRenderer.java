/*
 * Base for renderers whose public call never lets an ordinary exception escape and falls back to a
 * placeholder string instead.
 */
package com.bramerel.in.photo.collage;

import rx.exceptions.Exceptions;

public abstract class ErrorSafeRenderer {
    public static final String ERROR_RENDERING_SUFFIX = ".errorRendering";

    @RenderSafe
    public final String renderSafely(Object obj) {
        try {
            return render(obj);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers further
            // up can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            // Fatal errors are rethrown; any other failure falls through to the class-name
            // placeholder.
            Exceptions.throwIfFatal(e);
        }
        return obj.getClass().getName() + ERROR_RENDERING_SUFFIX;
    }

    @Deprecated
    public void reportError(Throwable th) {
    }

    @RenderSafe
    public String render(Object obj) throws InterruptedException {
        // The base always returns null, so renderSafely returns null unless a subclass overrides
        // this.
        return null;
    }
}
