package com.amazon.tv.util;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * This class extends the SingleTaskScheduler, and the sole difference is that the input Runnables
 * are run on the given Executor; delayed ones are first posted to the Handler and then handed to the Executor.
 *
 */
public class SemiBackgroundSingleTaskScheduler extends SingleTaskScheduler {
    private final Executor mExecutor;

    public SemiBackgroundSingleTaskScheduler(final Handler handler, final Executor executor) {
        super(handler);
        mExecutor = executor;
    }

    @Override
    public void schedule(final Runnable runnable, final long delay, final TimeUnit timeUnit) {
        // Any pending delayed task is cancelled first, so only the most recent schedule call can
        // still fire.
        removePendingRunnable();
        // A zero delay goes straight to the executor and is not stored in mLastScheduledRunnable.
        if (delay == 0) {
            mExecutor.execute(runnable);
        } else {
            mLastScheduledRunnable = new Runnable() {
                @Override
                public void run() {
                    // The handler only delays the hand-off; the task itself runs on the executor.
                    mExecutor.execute(runnable);
                }
            };
            mHandler.postDelayed(mLastScheduledRunnable, TimeUnit.MILLISECONDS.convert(delay, timeUnit));
        }
    }
}
