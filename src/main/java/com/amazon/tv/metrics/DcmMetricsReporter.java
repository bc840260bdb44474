/*
 * Records counter and timer metrics through the DCM metrics factory without blocking the caller.
 * The shorter overloads fill in a counter value of 1.0 and a null data point list. The full
 * overloads put their arguments in a task and queue it on one static executor, which builds, fills
 * and records a metric event off the calling thread.
 */
package com.amazon.tv.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.tv.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class to report metrics to DCM. Metrics are recorded on a single thread executor
 * created with a {@link NamedThreadFactory}.
 */
public class DcmMetricsReporter implements IMetricsReporter {

    private static final String TAG = "DcmMetricsReporter";

    /**
     * Shared by every instance, so tasks from all reporters run one at a time, in the order they
     * were queued; the log methods return before the metric is recorded.
     */
    private static final Executor sMetricsExecutor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(DcmMetricsReporter.class.getSimpleName()));

    /**
     * A null list adds nothing; if adding fails, a warning is logged and the caller still records
     * the event without the data points.
     */
    private void addDataPoints(MetricEvent record, List<DataPoint> dataPoints) {
        if (dataPoints != null) {
            try {
                record.addDataPoints(dataPoints);
            } catch (MetricsException e) {
                Log.w(TAG, "Error while adding data points", e);
            }
        }
    }

    /**
     * @see MetricsReporter#logCounterMetric
     */
    @Override
    public void logCounterMetric(final String appName, final Context context,
            final String counterName, final String source) {
        // A plain counter counts one occurrence, so this passes 1.0 and leaves the rest to the
        // five-argument overload.
        logCounterMetric(appName, context, counterName, source, 1.0);
    }

    /**
     * @see MetricsReporter#logCounterMetric
     */
    @Override
    public void logCounterMetric(final String appName, final Context context,
            final String counterName, final String source, final double counterValue) {
        // The null data point list is skipped later by addDataPoints.
        logCounterMetric(appName, context, counterName, source, counterValue, null);
    }

    /**
     * @see MetricsReporter#logCounterMetric
     */
    @Override
    public void logCounterMetric(final String appName, final Context context,
            final String counterName, final String source, final double counterValue,
            final List<DataPoint> dataPoints) {
        // Taken on the caller's thread, so a null context throws here before any task is queued,
        // and the task holds only the application context, not the one passed in.
        final Context appContext = context.getApplicationContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final MetricsFactory metricsFactory =
                        AndroidMetricsFactoryImpl.getInstance(appContext);
                final MetricEvent metricEvent = metricsFactory.createMetricEvent(appName, source);

                // The counter name is cleaned through MetricsUtil first; the source given to
                // createMetricEvent is used unchanged.
                metricEvent.addCounter(MetricsUtil.cleanStringForMetricName(counterName),
                        counterValue);

                addDataPoints(metricEvent, dataPoints);

                // Recording comes last, after the counter and any data points are on the event.
                metricsFactory.record(metricEvent);
            }
        };
        sMetricsExecutor.execute(task);
    }

    /**
     * @see MetricsReporter#logTimerMetric
     */
    @Override
    public void logTimerMetric(final String appName, final Context context,
            final String counterName, final double timeInMillis, final String source) {
        logTimerMetric(appName, context, counterName, timeInMillis, source, null);
    }

    /**
     * @see MetricsReporter#logTimerMetric
     */
    @Override
    public void logTimerMetric(final String appName, final Context context,
            final String counterName, final double timeInMillis, final String source,
            final List<DataPoint> dataPoints) {
        final Context appContext = context.getApplicationContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final MetricsFactory metricsFactory =
                        AndroidMetricsFactoryImpl.getInstance(appContext);
                final MetricEvent metricEvent = metricsFactory.createMetricEvent(appName, source);

                // Same steps as the counter task, but the event gets a timer with the given
                // milliseconds instead of a counter.
                metricEvent.addTimer(MetricsUtil.cleanStringForMetricName(counterName), timeInMillis);

                addDataPoints(metricEvent, dataPoints);

                metricsFactory.record(metricEvent);
            }
        };
        sMetricsExecutor.execute(task);
    }
}
