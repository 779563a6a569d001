/*
 * Runs under Robolectric against the real application context to check two helpers. One is a
 * credential store whose saved values outlive its in-memory cache until cleared. The other is a
 * delegate wrapper whose calls are queued onto the shared ThreadRunner. The second test blocks
 * that runner with a latch so calls can only pile up, then releases it and waits on a trailing
 * task before reading the order in which the calls ran.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {

    @Test
    public void credentialsOutliveTheCacheUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // Dropping the preferences singleton before saving and the first cached entry after saving
        // forces load to rebuild the pair from what save stored, not from the cache.
        CredentialPreferences.instance = null;
        CredentialStore.save(context, "ann", "secret");
        CredentialStore.credentials[0] = null;
        assertArrayEquals(new String[]{"ann", "secret"}, CredentialStore.load(context));
        // After clear, load yields null, so neither the cache nor the stored values keep the pair.
        CredentialStore.clear(context);
        assertNull(CredentialStore.load(context));
    }

    @Test
    public void delegateCallsRunInTurnOnTheRunnerWithStartAheadOfThoseWaiting() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // This first job holds the runner until the gate opens, so the three delegate calls below
        // are only queued when they are made.
        ThreadRunner.submit(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        ThreadSafeDelegate delegate = new ThreadSafeDelegate(RuntimeEnvironment.getApplication());
        delegate.setDelegate(new Delegate() {
            @Override public void logEvent(Object event) { calls.add("event " + event); }
            @Override public void start() { calls.add("start"); }
            @Override public void stop() { calls.add("stop"); }
        });
        // Made in the order logEvent, stop, start, yet the expected run order puts start ahead of
        // the two calls already waiting.
        delegate.logEvent("save");
        delegate.stop();
        delegate.start();
        gate.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // Queued after all the others, so once it counts down the earlier jobs have been taken;
        // the five second wait keeps a stuck runner from hanging the test.
        ThreadRunner.submit(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("start", "event save", "stop"), calls);
    }
}
