/*
 * Extends a concurrent circular array queue with public consumer and producer index fields, and
 * records the memory offset of producerIndex once so it can be accessed through unsafe field
 * operations.
 */
package com.bramerel.in.photo.collage;

import rx.internal.util.unsafe.ConcurrentCircularArrayQueue;

@UsesUnsafe
public abstract class ProducerIndexedQueue<E> extends ConcurrentCircularArrayQueue<E> {
    // Memory offset of producerIndex, used for unsafe field access
    public static final long PRODUCER_INDEX_OFFSET = UnsafeAccess.fieldOffset(ProducerIndexedQueue.class, "producerIndex");

    public long consumerIndex;

    public long producerIndex;

    public ProducerIndexedQueue(int numberOfElements) {
        super(numberOfElements);
    }
}
