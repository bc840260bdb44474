package com.amazon.tv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles registration, scheduling and execution of recurring background
 * tasks.
 *
 * Background tasks are scheduled whenever the screen is turned off and cancelled whenever the screen is turned on.
 * In this way, we are able to update information without affecting user performance.
 *
 */
public class BackgroundTaskManager {
    private static final String TAG = BackgroundTaskManager.class.getSimpleName();
    /**
     * Any period of zero or less is treated as one-shot; this value just makes that explicit.
     */
    private static final int NOT_RECURRING = -1;

    private static BackgroundTaskManager sInstance;

    private final List<TaskHolder> mRegisteredTasks = new ArrayList<>();
    private final Random mRandom = new Random();

    private ScheduledThreadPoolExecutor mExecutor;
    private Context mContext;

    private BackgroundTaskManager() {
    }

    /**
     * Returns a reference to the static instance of BackgroundTaskManager, creating it on first use.
     *
     * @return Static instance of BackgroundTaskManager
     */
    public static synchronized BackgroundTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskManager();
        }

        return sInstance;
    }

    /**
     * Randomizes a delay with a percentage deviation.
     *
     * This spreads the background tasks out over a period of time so that requests
     * from many devices do not all arrive at once.
     *
     * @param ms in milliseconds to randomize
     * @return randomized value
     */
    private long randomize(long ms) {
        final double randomPct = 0.2;
        final double minPctChange = 0.1;

        // Gives a result within about ten percent either way. For 10000 ms, maxDeviation is 2000
        // and the deviation falls in -1000..999, so the result is 9000..10999. The result is never
        // below 1.
        final double maxDeviation = Math.ceil(ms * randomPct);

        final long deviation = mRandom.nextInt((int) maxDeviation) - (long) Math.ceil(ms * minPctChange);

        return Math.max(1, ms + deviation);
    }

    /**
     * Schedules all registered background tasks.
     *
     * This function should be called whenever the screen turns off.
     */
    private synchronized void scheduleBackgroundTasks() {
        // A task that already has a future is skipped, so repeated screen-off broadcasts do not
        // schedule it twice. A delay of zero or less is never scheduled.
        for (TaskHolder holder : mRegisteredTasks) {
            //if not currently running and will run in the future.
            if (holder.mFuture == null && holder.mDelay > 0) {
                Runnable backgroundRunnable = new BackgroundRunnable(holder);
                // Fixed delay times each run from the end of the previous one. The delay and the
                // period are randomized once, when scheduled, and stay fixed until cancelled.
                holder.mFuture = holder.mPeriod > 0 ?
                        mExecutor.scheduleWithFixedDelay(backgroundRunnable, randomize(holder.mDelay), randomize(holder.mPeriod), TimeUnit.MILLISECONDS) :
                        mExecutor.schedule(backgroundRunnable, randomize(holder.mDelay), TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Cancels all scheduled background tasks.
     *
     * This function should be called whenever screen turns on.
     */
    private synchronized void cancelBackgroundTasks() {
        for (TaskHolder taskHolder : mRegisteredTasks) {
            // cancel(false) lets a run already in progress finish. Clearing the future lets the
            // next screen-off schedule the task again.
            if (taskHolder.mFuture != null) {
                //if it is going to run in the future
                taskHolder.mFuture.cancel(false);
                taskHolder.mFuture = null;
            }
        }

        // Drops cancelled tasks from the executor queue now, instead of leaving them there until
        // their delay expires.
        mExecutor.purge();
    }


    /**
     * Deregisters a background task.
     *
     * @param task    Background Runnable to be deregistered
     */
    public synchronized void deregisterBackgroundTask(final Runnable task) {
        // Walks backward so that removing an entry does not shift entries still to be checked.
        // Every holder with this exact Runnable instance is removed, duplicates included. A run
        // that is already scheduled is cancelled; one already in progress is allowed to finish.
        int index = mRegisteredTasks.size() - 1;
        while (index >= 0) {
            if (task == mRegisteredTasks.get(index).mCallback) {
                final TaskHolder removed = mRegisteredTasks.remove(index);
                if (removed.mFuture != null) {
                    removed.mFuture.cancel(false);
                    removed.mFuture = null;
                }
            }

            index--;
        }
    }

    /**
     * Called to initialize the {@link BackgroundTaskManager}.
     * This creates the executor and registers a broadcast receiver on screen on and off to cancel or restart
     * background tasks.
     */
    public synchronized void initialize(Context context) {
        // Only the first call has any effect; later calls, even with another context, are ignored.
        // The single thread runs tasks one at a time at minimum priority.
        if (mExecutor == null) {
            final String threadName = BackgroundTaskManager.class.getSimpleName();
            mExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(threadName, Thread.MIN_PRIORITY));

            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(new ScreenBroadcastReceiver(), intentFilter);
            mContext = context;
        }
    }

    /**
     * Registers a non recurring background task.
     *
     * @param callback   Runnable callback whose run method will be called after the delay.
     * @param delayMs    delay in milliseconds to run task
     */
    public synchronized void registerBackgroundTask(final Runnable callback, final long delayMs) {
        registerBackgroundTask(callback, delayMs, NOT_RECURRING);
    }

    /**
     * Registers a recurring background task.
     *
     * @param callback   Runnable callback whose run method will be called after the delay.
     * @param delayMs    delay in milliseconds to run task
     * @param period     Period in milliseconds for when task will reoccur.
     */
    public synchronized void registerBackgroundTask(final Runnable callback, final long delayMs, final long period) {
        // Requires initialize first, since mContext and mExecutor are set there. Registering the
        // same Runnable twice adds a second holder, so it runs twice.
        mRegisteredTasks.add(new TaskHolder(callback, delayMs, period));

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // Schedules right away only when the screen is off or its state is unknown. Otherwise the
        // task waits for the next screen-off broadcast.
        if (powerManager == null || !powerManager.isScreenOn()) {
            Log.i(TAG, "Unable to determine if in interactive state. Scheduling background tasks");
            scheduleBackgroundTasks();
        }
    }

    /**
     * Executes the Scheduled tasks.
     *
     * It handles both first run and recurring tasks.
     */
    public class BackgroundRunnable implements Runnable {
        private final TaskHolder mHolder;

        public BackgroundRunnable(final TaskHolder holder) {
            mHolder = holder;
        }

        @Override
        public void run() {
            // Runs before the callback, so a one-shot task can be scheduled again on the next
            // screen-off. Periodic tasks keep their future until cancelled.
            mHolder.removeRunningTask();

            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Executing background task " + mHolder.mCallback);
            }

            // With scheduleWithFixedDelay, an exception that escapes run stops all later runs, so
            // it is caught and logged here.
            try {
                mHolder.mCallback.run();

                if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Background task " + mHolder.mCallback + " completed successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception thrown in background task " + mHolder.mCallback + " " + e);
            }
        }
    }

    /**
     * Keeps track of the callback and state information of a task
     */
    public class TaskHolder {
        private final Runnable mCallback;
        private final long mDelay;
        private final long mPeriod;

        private ScheduledFuture mFuture;

        public TaskHolder(final Runnable callback, final long delayMs, final long periodMs) {
            mCallback = callback;
            mDelay = delayMs;
            mPeriod = periodMs;
        }

        /**
         * Clears the scheduled future if the task is not periodic.
         */
        public synchronized void removeRunningTask() {
            // A periodic future stays set, so scheduleBackgroundTasks treats the task as still
            // active and does not add a second schedule.
            synchronized (BackgroundTaskManager.this) {
                if (mPeriod <= 0) {
                    mFuture = null;
                }
            }
        }
    }

    /**
     * Receives broadcasts for when the device's screen turns off and on.
     *
     * Tasks are scheduled while the screen is off and cancelled while it is on.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions from the filter registered in initialize arrive here, so
            // getAction is expected to be non-null.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Schedules all registered tasks when screen goes off
                Log.i(TAG, "Screen went off. Scheduling background tasks");
                scheduleBackgroundTasks();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Cancels all registered tasks when screen goes on
                Log.i(TAG, "Screen went on.  Cancelling background tasks.");
                cancelBackgroundTasks();
            }
        }
    }
}
