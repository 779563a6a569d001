/*
 * Manages the subscriber set of a publish-style subject. The set lives in an immutable
 * PublishState held by the AtomicReference and changes only through compare-and-set loops that
 * install a fresh copy, so getSubscribers returns a consistent array without locking. call wraps
 * each Subscriber in an InnerSubscriber, registers an unsubscribe hook and adds it to the state;
 * terminate stores the terminal value, installs TERMINATED and hands the last array to its caller.
 * Three CopyOnWriteArrayLists record subscribers seen by call, admitted and refused, and
 * InnerSubscriber serialises delivery of buffered notifications to one subscriber.
 */
package com.bramerel.in.photo.collage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action0;
import rx.internal.operators.NotificationLite;
import rx.subscriptions.Subscriptions;

/**
 * Keeps the subscribers of a subject together with its terminal state and its latest value.
 *
 * @param <T> the value type received
 */
public final class PublishSubject<T> extends AtomicReference<PublishSubject.PublishState<T>> implements Observable.OnSubscribe<T> {

    public static final long serialVersionUID = 6035251036011671568L;

    /** The latest value or terminal notification. */
    public volatile Object value;

    /**
     * Immutable snapshot; each change builds a new instance, so an array already handed to a
     * reader is never modified.
     */
    public static final class PublishState<T> {
        public static final InnerSubscriber[] EMPTY_SUBSCRIBERS = new InnerSubscriber[0];
        /**
         * Once installed, TERMINATED is never replaced by this class, because addSubscriber and
         * removeSubscriber both stop when the state is terminated.
         */
        public static final PublishState TERMINATED = new PublishState(true, EMPTY_SUBSCRIBERS);
        public static final PublishState EMPTY = new PublishState(false, EMPTY_SUBSCRIBERS);
        /** Stores the current subscribers. */
        public final InnerSubscriber[] subscribers;
        public final boolean terminated;

        public PublishState(boolean t, InnerSubscriber[] a) {
            this.terminated = t;
            this.subscribers = a;
        }

        /**
         * Copies the array with p appended, so [a, b] becomes [a, b, p]; duplicates are not
         * checked.
         */
        public PublishState withSubscriber(InnerSubscriber p) {
            InnerSubscriber[] a = subscribers;
            int n = a.length;
            InnerSubscriber[] b = new InnerSubscriber[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = p;
            return new PublishState(terminated, b);
        }

        /**
         * Removes every occurrence of p. Example: [a, p, p] gives j = 2, keeps a, skips both p
         * entries and trims the result to [a]; for [a, b, c] with p absent, the third kept element
         * finds i == j and the unchanged state is returned.
         */
        public PublishState withoutSubscriber(InnerSubscriber p) {
            InnerSubscriber[] a = subscribers;
            int n = a.length;
            if (n == 1 && a[0] == p) {
                return EMPTY;
            }
            if (n == 0) {
                return this;
            }
            int j = n - 1;
            InnerSubscriber[] b = new InnerSubscriber[j];
            int i = 0;
            for (int k = 0; k < n; k++) {
                InnerSubscriber v = a[k];
                if (v != p) {
                    if (i == j) {
                        // couldn't find the subscriber
                        return this;
                    }
                    b[i] = v;
                    i++;
                }
            }
            if (i == 0) {
                return EMPTY;
            }
            if (i < j) {
                InnerSubscriber[] c = new InnerSubscriber[i];
                System.arraycopy(b, 0, c, 0, i);
                b = c;
            }
            return new PublishState(terminated, b);
        }
    }

    public boolean accepting = true;

    /**
     * Every InnerSubscriber created by call, whether or not it was admitted to the state.
     */
    public List<InnerSubscriber<T>> subscriberList = new CopyOnWriteArrayList<>();

    /**
     * Subscribers that addSubscriber installed in the state; removeSubscriber drops entries from
     * this list and the other two lists.
     */
    public List<InnerSubscriber<T>> activeList = new CopyOnWriteArrayList<>();

    /**
     * Receives the subscribers rejected after termination.
     */
    public List<InnerSubscriber<T>> rejectedList = new CopyOnWriteArrayList<>();

    public PublishSubject() {
        super(PublishState.EMPTY);
    }


    public void removeSubscriber(InnerSubscriber<T> p) {
        subscriberList.remove(p);
        activeList.remove(p);
        rejectedList.remove(p);
        // Retries until the swap succeeds or nothing changes. After termination removal from the
        // state is skipped, so terminate keeps the array it took.
        for (;;) {
            PublishState<T> curr = get();

            if (curr.terminated) {
                return;
            }
            PublishState<T> next = curr.withoutSubscriber(p);
            // next == curr means p was absent and no swap is needed; a failed compareAndSet means
            // another thread changed the state, so the loop retries on the fresh value.
            if (next == curr || compareAndSet(curr, next)) {
                return;
            }
        }
    }

    public void setValue(Object obj) {
        value = obj;
    }


    /**
     * Only the caller whose getAndSet replaces a live state receives its array; a later call, or a
     * racing one whose getAndSet returns TERMINATED, gets an empty array, so each subscriber is
     * handed out for termination once.
     */
    public InnerSubscriber<T>[] terminate(Object nl) {
        setValue(nl);
        accepting = false;

        // get and change to the terminated state
        if (get().terminated) {
            return PublishState.EMPTY_SUBSCRIBERS;
        }
        return getAndSet(PublishState.TERMINATED).subscribers;
    }


    @Override
    public void call(Subscriber<? super T> t) {

        // The removal hook is attached before the subscriber joins the state; if the subscriber
        // unsubscribes between the first check and the add, the hook may already have run against
        // a state without it, so the second check removes it again.
        InnerSubscriber<T> pt = new InnerSubscriber<T>(t);

        // add the removal hook
        addRemovalHook(t, pt);
        subscriberList.add(pt);

        // the subscriber may have unsubscribed while it was being added
        if (!t.isUnsubscribed() && addSubscriber(pt) && t.isUnsubscribed()) {
            removeSubscriber(pt);
        }
    }

    public InnerSubscriber<T>[] getSubscribers() {
        return get().subscribers;
    }

    /**
     * Once the state is terminated, the subscriber is recorded in rejectedList and false is
     * returned; otherwise compare-and-set is retried until the copied array is installed.
     */
    public boolean addSubscriber(InnerSubscriber<T> ps) {
        for (;;) {
            PublishState<T> curr = get();
            if (curr.terminated) {
                rejectedList.add(ps);
                return false;
            }
            PublishState<T> next = curr.withSubscriber(ps);
            if (compareAndSet(curr, next)) {
                activeList.add(ps);
                return true;
            }
        }
    }

    public void addRemovalHook(Subscriber<? super T> s, final InnerSubscriber<T> pt)
    {
        s.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                removeSubscriber(pt);
            }
        }));
    }

    /**
     * The value is written before the subscribers are read, so every subscriber returned was
     * present after the write.
     */
    public InnerSubscriber<T>[] setValueAndGetSubscribers(Object value) {

        setValue(value);
        return getSubscribers();
    }

    public Object getValue() {
        return value;
    }

    /**
     * Wraps one downstream subscriber. The Observer methods forward directly, while emitFirst,
     * emitNext and emitLoop deliver NotificationLite-encoded values so the first value and later
     * ones arrive in order without overlapping calls.
     */
    public static final class InnerSubscriber<T> implements Observer<T> {

        public final Subscriber<? super T> subscriber;

        public boolean firstEmission = true;
        public List<Object> pendingBuffer;
        public boolean emittingNow;
        public boolean hasPending;

        public volatile Object latestValue;
        public volatile boolean cancelled;

        public InnerSubscriber(Subscriber<? super T> s) {
            this.subscriber = s;
        }

        public Observer<? super T> getSubscriber() {
            return this.subscriber;
        }

        @Override
        public void onError(Throwable e) {
            subscriber.onError(e);
        }

        @Override
        public void onCompleted() {
            subscriber.onCompleted();
        }

        @Override
        public void onNext(T v) {
            subscriber.onNext(v);
        }

        /**
         * Delivers the initial value at most once: it returns if a first emission already happened
         * or a loop is pending, and a null value marks the first emission done without delivering
         * anything.
         */
        public void emitFirst(Object nl) {
            synchronized (this) {
                if (!firstEmission) {
                    return;
                }
                if (hasPending) {
                    return;
                }
                firstEmission = false;
                this.hasPending = nl != null;
            }
            if (nl != null) emitLoop(null, nl);
        }

        /**
         * After emittingNow is set, later calls skip the lock and deliver directly; until then, a
         * value arriving while emitFirst's loop is pending is appended to pendingBuffer for that
         * loop to drain.
         */
        public void emitNext(Object nl) {
            if (!emittingNow) {
                synchronized (this) {
                    firstEmission = false;
                    if (hasPending) {
                        List<Object> pendingBuffer = this.pendingBuffer;
                        if (pendingBuffer == null) {
                            pendingBuffer = new ArrayList<Object>();
                            this.pendingBuffer = pendingBuffer;
                        }
                        pendingBuffer.add(nl);
                        return;
                    }
                }
                emittingNow = true;
            }
            NotificationLite.accept(subscriber, nl);
        }

        /**
         * Emits nl on the first pass, then repeatedly takes pendingBuffer under the lock and emits
         * its contents until it is found empty, which clears hasPending; if an emission throws,
         * the finally block still clears hasPending so emitNext stops buffering.
         */
        public void emitLoop(List<Object> localBuffer, Object nl) {
            boolean p = true;
            boolean skipFinal = false;
            try {
                for (;;) {
                    if (localBuffer != null) {
                        for (Object o : localBuffer) {
                            emitValue(o);
                        }
                    }
                    if (p) {
                        emitValue(nl);
                        p = false;
                    }
                    synchronized (this) {
                        localBuffer = this.pendingBuffer;
                        this.pendingBuffer = null;
                        if (localBuffer == null) {
                            hasPending = false;
                            skipFinal = true;
                            return;
                        }
                    }
                }
            } finally {
                if (!skipFinal) {
                    synchronized (this) {
                        hasPending = false;
                    }
                }
            }
        }

        public void emitValue(Object o) {
            if (o != null) {
                NotificationLite.accept(subscriber, o);
            }
        }

        public void setLatestValue(Object latestValue) {
            this.latestValue = latestValue;
        }

        /**
         * Unchecked cast to whatever type the caller expects; a mismatch fails only where the
         * result is used.
         */
        public <I extends Object> I getLatestValue() {
            return (I)latestValue;
        }
    }

}
