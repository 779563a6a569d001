/*
 * Adds a volatile producer index to a circular array queue. The index is read directly and
 * advanced only through an atomic compare-and-set on its field offset.
 */
package com.bramerel.in.photo.collage;

import rx.internal.util.unsafe.ConcurrentCircularArrayQueue;

@UsesUnsafe
public abstract class AbstractProducerQueue<E> extends ConcurrentCircularArrayQueue<E> {

    public AbstractProducerQueue(int capacity) {
        super(capacity);
    }

    /**
     * Renaming producerIndex makes this lookup throw InternalError when the class loads.
     */
    public static final long PRODUCER_INDEX_OFFSET =
            UnsafeAccess.fieldOffset(AbstractProducerQueue.class, "producerIndex");

    public volatile long producerIndex;

    public final long getProducerIndex() {
        return producerIndex;
    }

    public final boolean compareAndSetProducerIndex(long expect, long newValue) {
        return UnsafeAccess.UNSAFE.compareAndSwapLong(this, PRODUCER_INDEX_OFFSET, expect, newValue);
    }
}
