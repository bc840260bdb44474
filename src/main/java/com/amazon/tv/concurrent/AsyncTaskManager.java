package com.amazon.tv.concurrent;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.util.NamedThreadFactory;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class maintains a thread pool for executing long and short lived tasks. This class must be initialized with
 * key parameters before being used.
 */
public class AsyncTaskManager {

    private static final String TAG = "AsyncTaskManager";

    /**
     * Both factories are static and shared: the init methods set their thread priority, and the
     * serial executor's inner pools use the same factories.
     */
    private static final NamedThreadFactory sShortBGPool = new NamedThreadFactory("SHORT-BGPool");
    private static final NamedThreadFactory sLongBGPool = new NamedThreadFactory("LONG-BGPool");

    /**
     * Created only by initSerialExecutor. While null, requests for the global queue fall back to
     * the plain pools.
     */
    private static SerialExecutor sSerialExecutor;

    /**
     * Written by both init methods, so the last call wins. SerialExecutor reads it when it is
     * constructed, so its pool sizes depend on which init ran before initSerialExecutor.
     */
    private static int sCorePoolSize;

    private static ExtendedScheduledThreadPoolExecutor sLongLivedBgExecutor;
    private static ExtendedScheduledThreadPoolExecutor sShortLivedBgExecutor;

    /**
     * Stays true until either pool is initialized. After that, asking for the other, uninitialized
     * pool throws instead of falling back to DEFAULT_EXECUTOR.
     */
    private static boolean sUseDefaultExecutor = true;

    private static final ExecutorService DEFAULT_EXECUTOR =
            (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * Gets an executor to be used for tasks.
     *
     * @param type the type of ExecutorService to be used
     * @return an ExecutorService of the type requested, or null for an unknown type.
     */
    public static ExecutorService getExecutor(final TaskType type) {
        return getExecutor(type, false);
    }

    /**
     * Gets an executor to be used for tasks.
     *
     * @param type       type of ExecutorService to be used
     * @param useGlobalQueue true to queue tasks on the shared serial queue, if it was initialized
     * @return an ExecutorService of the type requested, or null for an unknown type.
     * @throws IllegalStateException if the requested executor was not initialized while other executors were.
     */
    public static ExecutorService getExecutor(TaskType type, boolean useGlobalQueue) {
        // This overload never creates the serial queue; it uses it only if some earlier call
        // already did.
        boolean useSerial = useGlobalQueue && sSerialExecutor != null;

        switch (type) {
            case LONG_LIVED:
                if (sLongLivedBgExecutor != null) {
                    return useSerial
                            ? sSerialExecutor.LONG_LIVED_EXECUTOR
                            : sLongLivedBgExecutor;
                } else if (sUseDefaultExecutor) {
                    return DEFAULT_EXECUTOR;
                } else {
                    throw new IllegalStateException("Caller asked for long lived executor but did not initialize it");
                }
            case SHORT_LIVED:
                if (sShortLivedBgExecutor != null) {
                    return useSerial
                            ? sSerialExecutor.SHORT_LIVED_EXECUTOR
                            : sShortLivedBgExecutor;
                } else if (sUseDefaultExecutor) {
                    return DEFAULT_EXECUTOR;
                } else {
                    throw new IllegalStateException("Caller asked for short lived executor but did not initialize it");
                }
            default:
                return null;
        }
    }

    /**
     * Returns a thread scheduler for the long or short lived pool. With the serial queue, all tasks are queued
     * sequentially.
     *
     * @param longLivedTask      true if long lived task
     * @param useBackgroundQueue true to use the shared serial queue
     * @return the scheduler for the requested pool
     */
    public static ScheduledExecutorService getExecutor(boolean longLivedTask, boolean useBackgroundQueue) {

        // Unlike the TaskType overload, this one creates the serial queue on demand.
        if (useBackgroundQueue) {
            initSerialExecutor();
        }
        boolean useSerial = useBackgroundQueue && sSerialExecutor != null;

        // There is no default fallback here: if the requested pool was never initialized and the
        // serial queue is not used, this returns null.
        return longLivedTask
                ? useSerial
                ? sSerialExecutor.LONG_LIVED_EXECUTOR
                : sLongLivedBgExecutor
                : useSerial
                ? sSerialExecutor.SHORT_LIVED_EXECUTOR
                : sShortLivedBgExecutor;
    }

    /**
     * Please call this only with a SINGLE LEVEL as multiple instantiation wont have impact.
     * This a SHARED SINGLETON for the entire APP.
     *
     * @param corePoolSize Needs to be decided based on the number of threads to be configured.
     */
    public static void initLongLivedBgExecutor(final int corePoolSize, final int maxPoolSize,
            final int threadPriority) {
        sLongBGPool.setThreadPriority(threadPriority);
        sCorePoolSize = corePoolSize;
        // Only the first call creates the pool. Later calls still change the thread priority and
        // sCorePoolSize, but not the existing pool's sizes.
        if (sLongLivedBgExecutor == null) {
            sLongLivedBgExecutor = new ExtendedScheduledThreadPoolExecutor(sCorePoolSize, sLongBGPool);
            sLongLivedBgExecutor.setMaximumPoolSize(maxPoolSize);
            sLongLivedBgExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
            sLongLivedBgExecutor.setThreadFactory(sLongBGPool);
            sLongLivedBgExecutor.prestartAllCoreThreads();
            // Turns off the DEFAULT_EXECUTOR fallback for both task types, not just long lived
            // ones.
            sUseDefaultExecutor = false;
        }
    }

    /**
     * We need to ensure that there is atleast one serial executor.
     * This a SHARED SINGLETON for the entire APP.
     * This can be called afresh for required number of times. This will still be
     * a single shared serial queue.
     */
    public static synchronized void initSerialExecutor() {
        if (sSerialExecutor == null) {
            sSerialExecutor = new SerialExecutor();
        }
    }

    /**
     * @param corePoolSize Needs to be decided based on the number of threads to be configured.
     */
    public static void initShortLivedBgExecutor(final int corePoolSize, final int maxPoolSize) {
        sCorePoolSize = corePoolSize;
        if (sShortLivedBgExecutor == null) {
            sShortLivedBgExecutor = new ExtendedScheduledThreadPoolExecutor(sCorePoolSize, sShortBGPool);
            sShortLivedBgExecutor.setMaximumPoolSize(maxPoolSize);
            sShortLivedBgExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
            sShortLivedBgExecutor.setThreadFactory(sShortBGPool);
            sShortLivedBgExecutor.prestartAllCoreThreads();
            sUseDefaultExecutor = false;
        }
    }


    /**
     * A scheduled thread pool executor that logs exceptions thrown by its tasks.
     */
    public static class ExtendedScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
        public ExtendedScheduledThreadPoolExecutor(final int corePoolSize, final ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
        }

        @Override
        public void afterExecute(final Runnable r, final Throwable t) {
            super.afterExecute(r, t);
            Throwable throwable = t;
            // Tasks passed to submit or schedule are wrapped in a Future that captures their
            // exception, so t is null here. get rethrows that exception as ExecutionException so
            // it can be logged. The wait is bounded to 10 seconds.
            if (throwable == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
                try {
                    final Future<?> future = (Future<?>) r;
                    future.get(10, TimeUnit.SECONDS);
                } catch (final TimeoutException | CancellationException | ExecutionException e) {
                    throwable = e;
                } catch (final InterruptedException ie) {
                    // Restores the interrupt flag so the worker thread still sees the interrupt.
                    Thread.currentThread().interrupt(); // ignore/reset
                }
            }
            if (throwable != null) {
                Log.e(TAG, throwable.getMessage(), throwable);
            }
        }
    }

    /**
     * One queue shared by the short and long lived inner pools. A queued task is handed to its
     * executor only when the previous one has finished.
     */
    public static class SerialExecutor {

        /**
         * Field initializers read sCorePoolSize at the moment the SerialExecutor is constructed.
         */
        private final ScheduledExecutorService SHORT_LIVED_EXECUTOR = new ScheduledExecutorServiceImpl(sCorePoolSize
                , sShortBGPool);
        private final ScheduledExecutorService LONG_LIVED_EXECUTOR = new ScheduledExecutorServiceImpl(sCorePoolSize
                , sLongBGPool);

        private final ArrayDeque<SerialTask> mTasks = new ArrayDeque<SerialTask>();

        /**
         * Non-null while a task has been handed to an executor. Null means the queue is idle.
         */
        private SerialTask mActive;

        private SerialExecutor() {
        }

        private synchronized void scheduleNext() {
            // poll returns null on an empty queue, leaving mActive null so the next execute
            // restarts the chain.
            if ((mActive = mTasks.poll()) != null) {
                mActive.getExecutor().execute(mActive);
            }
        }

        public synchronized void execute(final Runnable r, final Executor executor) {
            // scheduleNext sits in finally so that a task which throws still releases the queue.
            mTasks.offer(new SerialTask(executor) {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle. Otherwise the running task's finally block picks up
            // this task.
            if (mActive == null) {
                scheduleNext();
            }
        }

        public abstract class SerialTask implements Runnable {
            private final Executor mExecutor;

            public SerialTask(final Executor executor) {
                mExecutor = executor;
            }

            public Executor getExecutor() {
                return mExecutor;
            }
        }

        public class ScheduledExecutorServiceImpl extends AbstractScheduledExecutorService {
            public ScheduledExecutorServiceImpl(final int corePoolSize, final ThreadFactory threadFactory) {
                super(corePoolSize, threadFactory);
            }
        }

        public abstract class AbstractScheduledExecutorService extends ScheduledThreadPoolExecutor {
            public AbstractScheduledExecutorService(final int corePoolSize, final ThreadFactory threadFactory) {
                super(corePoolSize, threadFactory);
                setKeepAliveTime(1, TimeUnit.SECONDS);
            }

            @Override
            public void execute(final Runnable command) {
                // Only plain execute is routed through the shared queue. schedule and submit go
                // through ScheduledThreadPoolExecutor's own queueing and bypass it. A task that
                // the queue hands on runs here.
                if (command instanceof SerialTask) {
                    super.execute(command);
                } else {
                    SerialExecutor.this.execute(command, this);
                }
            }
        }
    }
}
