/*
 * A single-thread executor over a deque. submit goes through execute to the tail, while
 * submitPriority writes straight to the head, which the worker takes next.
 */
package com.bramerel.in.photo.collage;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time on a background thread in the order they came, except that a priority
 * task goes ahead of those still waiting.
 */
public final class ThreadRunner {
    public static final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
    /**
     * One core thread and an unbounded queue, so tasks never run in parallel and execute never
     * rejects for lack of room.
     */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);

    static {
        // The one worker runs from now on, so a task put straight into the queue is taken too.
        executor.prestartCoreThread();
    }

    public static void submit(Runnable task) {
        executor.execute(task);
    }

    public static void submitPriority(Runnable task) {
        // Skips execute, so this relies on the prestarted worker. A task added here runs before
        // every task still waiting, but not before one already running.
        queue.offerFirst(task);
    }
}
