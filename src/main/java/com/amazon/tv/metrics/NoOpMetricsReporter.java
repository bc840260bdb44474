/*
 * Implements every reporter method by writing one fixed info log line and nothing else, so callers
 * can log metrics without any being sent. MetricsReporter picks this class when
 * DCMDeprecationConfig.useDCM returns false.
 */
package com.amazon.tv.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.DataPoint;

import java.util.List;

/**
 * Metrics instance that doesn't log metrics. This is mostly to not post any metrics to DCM
 * for SDKV34 or above.
 */
public class NoOpMetricsReporter implements IMetricsReporter {

    private static final String TAG = "NoOpMetricsReporter";
    /**
     * Declared per instance, yet every method logs this same text whatever its arguments.
     */
    private final String DCM_NOT_SUPPORTED_MESSAGE = "DCM is not supported on SDK 34 or higher, " +
            "Please migrate to minerva";


    /**
     * @see MetricsReporter#logCounterMetric
     */
    @Override
    public void logCounterMetric(String appName, Context context, String counterName,
                                 String rollUpKey) {
        // No argument is read, so null or empty names, contexts or lists cause no error here; each
        // call still writes one log line.
        Log.i(TAG, DCM_NOT_SUPPORTED_MESSAGE);
    }

    /**
     * @see MetricsReporter#logCounterMetric
     */
    @Override
    public void logCounterMetric(String appName, Context context, String counterName,
                                 String rollUpKey, double counterValue) {
        Log.i(TAG, DCM_NOT_SUPPORTED_MESSAGE);
    }

    /**
     * @see MetricsReporter#logCounterMetric
     */
    @Override
    public void logCounterMetric(String appName, Context context, String counterName,
                                 String rollUpKey, double counterValue,
                                 List<DataPoint> dataPoints) {
        Log.i(TAG, DCM_NOT_SUPPORTED_MESSAGE);
    }

    /**
     * @see MetricsReporter#logTimerMetric
     */
    @Override
    public void logTimerMetric(String appName, Context context, String counterName,
                               double timeInMillis, String rollUpKey) {
        // Timer calls act like counter calls: the time value and any data points are dropped.
        Log.i(TAG, DCM_NOT_SUPPORTED_MESSAGE);
    }

    /**
     * @see MetricsReporter#logTimerMetric
     */
    @Override
    public void logTimerMetric(String appName, Context context, String counterName,
                               double timeInMillis, String rollUpKey,
                               List<DataPoint> dataPoints) {
        Log.i(TAG, DCM_NOT_SUPPORTED_MESSAGE);
    }

}
