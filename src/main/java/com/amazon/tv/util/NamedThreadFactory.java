/*
 * Creates threads named from a fixed prefix and a per-factory counter, with a priority that can
 * change between creations.
 */
package com.amazon.tv.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named {@code name-N} with the set priority.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String mName;
    private final AtomicInteger mCount = new AtomicInteger();
    /**
     * Volatile so a priority set on one thread is seen by newThread on another.
     */
    private volatile int mPriority;

    public NamedThreadFactory(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public NamedThreadFactory(String name, int priority) {
        mName = name;
        setThreadPriority(priority);
    }

    public void setThreadPriority(int priority) {
        // Clamps into Thread's range: 0 becomes MIN_PRIORITY (1), 15 becomes MAX_PRIORITY (10).
        mPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter increments before use, so the first thread is name-1.
        Thread thread = new Thread(runnable, mName + "-" + mCount.incrementAndGet());
        thread.setPriority(mPriority);
        return thread;
    }
}
