/*
 * Checks two reactive helpers against hand-driven calls. The first test moves subscribers through
 * a subject's lists: subscribe, emit, unsubscribe, terminate and then a late subscribe, asserting
 * which list each one ends up in. The second test checks two things about a composite of
 * disposables. Disposal reaches members added after the composite was disposed. Errors thrown by
 * several members while clearing come back together as one exception.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.junit.Test;

import rx.exceptions.CompositeException;
import rx.internal.operators.NotificationLite;
import rx.observers.TestSubscriber;

/** PublishSubject and CompositeDisposable on the served Rx types. */
public class RxPiecesTest {

    @Test
    public void subjectDeliversToItsSubscribersDropsTheUnsubscribedAndRejectsLateOnes() {
        // Subscribers join through call; the subject does not push values itself, so the loop
        // below delivers "a" by walking getSubscribers and wrapping the value with
        // NotificationLite.
        PublishSubject<String> subject = new PublishSubject<>();
        TestSubscriber<String> stays = new TestSubscriber<>();
        TestSubscriber<String> leaves = new TestSubscriber<>();
        subject.call(stays);
        subject.call(leaves);
        for (PublishSubject.InnerSubscriber<String> s : subject.getSubscribers()) {
            s.emitNext(NotificationLite.next("a"));
        }
        // Leaving after the emission means leaves keeps "a" but should not be among the
        // subscribers that terminate hands back.
        leaves.unsubscribe();

        // terminate returns only the subscribers still attached, here just stays; the test itself
        // passes each the terminal notification read back through getValue, which is why only
        // stays is completed.
        PublishSubject.InnerSubscriber<String>[] last = subject.terminate(NotificationLite.completed());
        assertEquals(1, last.length);
        last[0].emitNext(subject.getValue());
        stays.assertValues("a");
        stays.assertCompleted();
        leaves.assertValues("a");

        // A subscriber that arrives after termination is put in rejectedList rather than
        // activeList.
        subject.call(new TestSubscriber<String>());
        assertEquals(1, subject.rejectedList.size());
        // The unsubscribed one has left the lists.
        assertEquals(2, subject.subscriberList.size());
        assertEquals(1, subject.activeList.size());
    }

    @Test
    public void compositeDisposesWhatIsAddedAfterItAndGathersTheErrorsOfItsMembers() {
        // Once disposed, the composite stays disposed: its held member is disposed at once, and a
        // member added later is disposed on add instead of being kept.
        CompositeDisposable composite = new CompositeDisposable();
        Disposable held = Disposables.empty();
        composite.add(held);
        composite.dispose();
        assertTrue(held.isDisposed());
        Disposable late = Disposables.empty();
        composite.add(late);
        assertTrue(late.isDisposed());

        CompositeDisposable failing = new CompositeDisposable();
        // Both members throw while being disposed; clear still disposes each one and then throws a
        // single CompositeException carrying both errors, so the count is 2 rather than stopping
        // at the first.
        failing.addAll(Disposables.fromRunnable(() -> { throw new IllegalStateException("one"); }),
                Disposables.fromRunnable(() -> { throw new IllegalStateException("two"); }));
        try {
            failing.clear();
            fail();
        } catch (CompositeException e) {
            assertEquals(2, e.getExceptions().size());
        }
    }
}
