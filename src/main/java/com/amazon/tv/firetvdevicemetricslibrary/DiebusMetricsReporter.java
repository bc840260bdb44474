/*
 * Collects counter and value metrics from any thread into a front bundle and periodically hands
 * them to a recorder on a background executor. Recording threads take the front lock with a 200 ms
 * timeout and drop the metric with a log line if they can't get it. The scheduled task swaps the
 * front and back bundles under both locks, releases the front lock at once so recording can
 * continue, and then reports the back bundle to the recorder the selector returns for the current
 * channel. Reporting happens only after start() has been called; before that, recording only fills
 * the front bundle.
 */
package com.amazon.tv.firetvdevicemetricslibrary;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DiebusMetricsReporter implements IMetricsReporter {
    public static final long INITIAL_DELAY_MS;
    public static final long METRIC_RECORD_TIMEOUT_MS;
    public static final long METRIC_REPORT_TIMEOUT_MS;
    public static final long REPORT_PERIOD_MS;
    public static final long SHUTDOWN_TIMEOUT_MS;
    public final ScheduledExecutorService mBackgroundReporter;
    public final ReentrantLock mBackBufferLock;
    public DiebusMetricDataBundle mBackBuffer;
    public final ReentrantLock mFrontBufferLock;
    public DiebusMetricDataBundle mFrontBuffer;
    public final MetricRecorderSelector mMetricRecorderSelector;
    public MetricChannel mChannel;
    public HashMap mMetricSamplingRanges;
    public final AtomicBoolean mRunning;
    public final ReentrantLock mReportMetricsLock;

    static {
        TimeUnit seconds = TimeUnit.SECONDS;
        // Reporting begins 120 s after start() and then runs 90 s after each previous run
        // finishes. A run waits at most 45 s, half the period, for the report lock.
        INITIAL_DELAY_MS = seconds.toMillis(120L);
        REPORT_PERIOD_MS = seconds.toMillis(90L);
        SHUTDOWN_TIMEOUT_MS = seconds.toMillis(2L);
        // Recorders wait at most 200 ms for the front lock before the metric is dropped.
        METRIC_RECORD_TIMEOUT_MS = TimeUnit.MILLISECONDS.toMillis(200L);
        METRIC_REPORT_TIMEOUT_MS = REPORT_PERIOD_MS / 2L;
    }

    public DiebusMetricsReporter(MetricRecorderSelector metricRecorderSelector, ScheduledExecutorService backgroundReporter, int capacity) {
        this.mChannel = MetricChannel.ALL;
        this.mMetricRecorderSelector = metricRecorderSelector;
        this.mFrontBuffer = new DiebusMetricDataBundle(capacity);
        this.mBackBuffer = new DiebusMetricDataBundle(capacity);
        this.mBackgroundReporter = backgroundReporter;
        this.mRunning = new AtomicBoolean(false);
        // The front lock and the report lock are fair, so waiting threads get them in arrival
        // order; the back lock is not fair.
        this.mFrontBufferLock = new ReentrantLock(true);
        this.mReportMetricsLock = new ReentrantLock(true);
        this.mBackBufferLock = new ReentrantLock();
    }

    public static DiebusMetricsReporter create(MetricRecorderSelector selector) {
        return new DiebusMetricsReporter(selector, Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "DiebusMetricsReporter");
                // Priority 2 is below Thread.NORM_PRIORITY (5). The 512 passed below sets the
                // capacity of each value buffer in both bundles.
                thread.setPriority(2);
                return thread;
            }
        }), 512);
    }

    public final void appendDiebusState(boolean isInterrupt, StringBuilder builder) {
        builder.append(" frontLock:");
        builder.append(this.mFrontBufferLock.toString());
        builder.append(" frontLock waiting threads:");
        builder.append(this.mFrontBufferLock.getQueueLength());
        builder.append(" backLock:");
        builder.append(this.mBackBufferLock.toString());
        builder.append(" backLock waiting threads:");
        builder.append(this.mBackBufferLock.getQueueLength());
        builder.append(" isInterrupt:");
        builder.append(isInterrupt);
    }

    public final void logDiebusErrorMessage(boolean isInterrupt, StringBuilder builder) {
        // An interrupt is logged as an error; a lock timeout is logged through Log.wtf.
        if (isInterrupt) {
            Log.e("DiebusMetrics", builder.toString());
        } else {
            Log.wtf("DiebusMetrics", builder.toString());
        }
    }

    public final void noteMetricRecordError(MetricDef metricDef, boolean isInterrupt) {
        StringBuilder builder = new StringBuilder();
        builder.append("Could not record metric, metric system unavailable");
        builder.append(" metric:");
        builder.append(metricDef.mSourceName);
        this.appendDiebusState(isInterrupt, builder);
        this.logDiebusErrorMessage(isInterrupt, builder);
    }

    public final void noteMetricReportError(boolean isInterrupt) {
        StringBuilder builder = new StringBuilder();
        builder.append("Could not record metric, metric system unavailable");
        this.appendDiebusState(isInterrupt, builder);
        this.logDiebusErrorMessage(isInterrupt, builder);
    }

    @Override
    public void recordCounterMetric(MetricDef metricDef) {
        this.recordCounterMetric(metricDef, 1);
    }

    public void recordCounterMetric(MetricDef metricDef, int count) {
        HashMap samplingRanges = this.mMetricSamplingRanges;
        // The definition's sampling range is refreshed on each call. It gets the configured range
        // for its Minerva name, or -1 when no ranges are set or the name is not listed.
        metricDef.withSampling(samplingRanges != null && samplingRanges.containsKey(metricDef.mMinervaName)
                ? ((Integer) this.mMetricSamplingRanges.get(metricDef.mMinervaName)).intValue() : -1);
        if (!metricDef.shouldRecordMetric()) {
            Log.i("DiebusMetrics", "Counter Metric " + metricDef.mMinervaName + " not recorded according to samplingRange requirement: " + metricDef.getSamplingRange());
        } else {
            Log.d("DiebusMetrics", "Counter Metric " + metricDef.mMinervaName + " recorded ");

            try {
                if (this.mFrontBufferLock.tryLock(METRIC_RECORD_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    try {
                        if (metricDef.isSampled()) {
                            // A sampled metric is added once per unit of sampling range; for
                            // example, range 10 with count 1 raises the counter by 10.
                            for (int i = 0; i < metricDef.getSamplingRange(); ++i) {
                                this.mFrontBuffer.addCounter(metricDef, count);
                            }
                        } else {
                            this.mFrontBuffer.addCounter(metricDef, count);
                        }
                    } finally {
                        this.mFrontBufferLock.unlock();
                    }
                } else {
                    // If the lock is not acquired within 200 ms, the metric is dropped and logged.
                    this.noteMetricRecordError(metricDef, false);
                }
            } catch (InterruptedException e) {
                this.noteMetricRecordError(metricDef, true);
                // Restores the interrupt flag that the interrupted tryLock cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void recordDurationMetric(MetricDef metricDef, long durationNs) {
        // Only a null unit or NANO_SECOND passes; any other unit throws.
        if (metricDef.getUnit() != null && metricDef.getUnit() != MetricDef.Unit.NANO_SECOND) {
            throw new IllegalArgumentException("Expected unit of time");
        } else {
            // Nanoseconds are recorded as milliseconds; for example, 2,500,000 ns becomes 2.5.
            this.recordValueMetric(metricDef, (double)durationNs / 1000000.0D);
        }
    }

    public final void recordValueMetric(MetricDef metricDef, double value) {
        HashMap samplingRanges = this.mMetricSamplingRanges;
        metricDef.withSampling(samplingRanges != null && samplingRanges.containsKey(metricDef.mMinervaName)
                ? ((Integer) this.mMetricSamplingRanges.get(metricDef.mMinervaName)).intValue() : -1);
        if (!metricDef.shouldRecordMetric()) {
            Log.i("DiebusMetrics", "Value Metric " + metricDef.mMinervaName + " not recorded according to samplingRange requirement: " + metricDef.getSamplingRange());
        } else {
            Log.d("DiebusMetrics", "Value Metric " + metricDef.mMinervaName + " recorded ");

            try {
                if (this.mFrontBufferLock.tryLock(METRIC_RECORD_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    try {
                        if (metricDef.isSampled()) {
                            for (int i = 0; i < metricDef.getSamplingRange(); ++i) {
                                // Each add may chain a new value buffer once the current one
                                // fills, so a sampled value adds as many entries as its sampling
                                // range.
                                this.mFrontBuffer.addValue(metricDef, value);
                            }
                        } else {
                            this.mFrontBuffer.addValue(metricDef, value);
                        }
                    } finally {
                        this.mFrontBufferLock.unlock();
                    }
                } else {
                    this.noteMetricRecordError(metricDef, false);
                }
            } catch (InterruptedException e) {
                this.noteMetricRecordError(metricDef, true);
                Thread.currentThread().interrupt();
            }
        }
    }

    public final void reportMetrics() {
        // The front lock is taken first, then the back lock. Here lock() waits without a timeout,
        // unlike the recorders' 200 ms tryLock.
        this.mFrontBufferLock.lock();
        boolean frontLocked = true;

        try {
            this.mBackBufferLock.lock();

            try {
                // Swap the buffers so recording can continue while the back buffer is reported
                DiebusMetricDataBundle previousFront = this.mFrontBuffer;
                this.mFrontBuffer = this.mBackBuffer;
                this.mBackBuffer = previousFront;
                this.mFrontBufferLock.unlock();
                // The front lock is released right after the swap, so recorders write into the
                // fresh bundle while the old one is reported. The flag stops the outer finally
                // from unlocking it a second time.
                frontLocked = false;

                if (this.mBackBuffer.hasMetrics()) {
                    Log.i("DiebusMetrics", "Starting reporting metrics");
                    IDiebusMetricRecorder metricRecorder = this.mMetricRecorderSelector.getMetricRecorder(this.mChannel);
                    if (metricRecorder != null) {
                        // report() empties the bundle's value buffers and zeroes its counters, so
                        // the bundle is ready to become the front bundle on the next swap.
                        this.mBackBuffer.report(metricRecorder);
                    } else {
                        // With no recorder the back bundle keeps its data, and after the next swap
                        // new metrics are added on top of it.
                        Log.wtf("DiebusMetrics", "There is no metric recorder for channel " + this.mChannel);
                    }

                    Log.i("DiebusMetrics", "End reporting metrics");
                }
            } finally {
                this.mBackBufferLock.unlock();
            }
        } finally {
            if (frontLocked) {
                this.mFrontBufferLock.unlock();
            }
        }
    }

    public void start() {
        Log.i("DiebusMetrics", "Starting Diebus");
        // getAndSet ensures that repeated start() calls schedule the task only once.
        if (!this.mRunning.getAndSet(true)) {
            final Runnable reportTask = new Runnable() {
                @Override
                public void run() {
                    // Each run checks the flag, so clearing mRunning stops reporting without
                    // cancelling the schedule.
                    if (DiebusMetricsReporter.this.mRunning.get()) {
                        try {
                            // A run that cannot get the report lock within 45 s logs an error and
                            // skips this cycle.
                            if (DiebusMetricsReporter.this.mReportMetricsLock.tryLock(DiebusMetricsReporter.METRIC_REPORT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                                try {
                                    DiebusMetricsReporter.this.reportMetrics();
                                } finally {
                                    DiebusMetricsReporter.this.mReportMetricsLock.unlock();
                                }
                            } else {
                                DiebusMetricsReporter.this.noteMetricReportError(false);
                            }
                        } catch (InterruptedException e) {
                            DiebusMetricsReporter.this.noteMetricReportError(true);
                            Thread.currentThread().interrupt();
                        }
                    }

                }
            };
            // With a fixed delay, the next run starts 90 s after the previous one ends, so a slow
            // report pushes later runs back.
            this.mBackgroundReporter.scheduleWithFixedDelay(reportTask, INITIAL_DELAY_MS, REPORT_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }
}
