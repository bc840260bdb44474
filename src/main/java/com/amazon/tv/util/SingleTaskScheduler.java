package com.amazon.tv.util;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on the given Handler, at most one pending at a time: scheduling a task cancels the
 * one still waiting.
 */
public class SingleTaskScheduler {
    protected final Handler mHandler;
    protected Runnable mLastScheduledRunnable;

    public SingleTaskScheduler(final Handler handler) {
        mHandler = handler;
    }

    public void schedule(final Runnable runnable, final long delay, final TimeUnit timeUnit) {
        removePendingRunnable();
        mLastScheduledRunnable = runnable;
        mHandler.postDelayed(runnable, TimeUnit.MILLISECONDS.convert(delay, timeUnit));
    }

    /**
     * Cancels the task still waiting, if any.
     */
    public void removePendingRunnable() {
        if (mLastScheduledRunnable != null) {
            mHandler.removeCallbacks(mLastScheduledRunnable);
            mLastScheduledRunnable = null;
        }
    }
}
