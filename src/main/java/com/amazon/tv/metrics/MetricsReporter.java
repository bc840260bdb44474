package com.amazon.tv.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.DataPoint;

import java.util.List;

/**
 * Class to report metrics to a common back end. This would decide
 * based on the SDK version and DCM availability whether it's allowed to forward metrics to DCM.
 * If we are on SDK 34 or above, or DCM is not available, no telemetry would be sent.
 * Otherwise a DcmMetricsReporter instance is used to report the metrics.
 *
 */
public class MetricsReporter {
    private static final String TAG = "MetricsReporter";
    /**
     * The reporter is chosen once, at class load. Later changes to useDCM's inputs do not affect
     * the static log methods. TAG is a compile-time constant, so it is already set when this
     * initializer logs.
     */
    private static final IMetricsReporter instance = getMetricsReporterInstance();

    /**
     * Gets the metric reporter instance to be used to report metrics.
     * If we are on SDK 34 or above, no telemetry would be sent. Therefore, NoOpMetricsReporter
     * is instantiated to not emit any metrics.
     *
     * @return Concrete implementation of the MetricsReporter
     */
    public static IMetricsReporter getMetricsReporterInstance() {
        // Each call builds a new reporter separate from the static instance. The static log
        // methods below always use the one created at class load.
        if (DCMDeprecationConfig.getInstance().useDCM()) {
            Log.i(TAG, "Creating instance from MetricsReporter");
            Log.w(TAG, "Please migrate to minerva, " +
                    "DCM is going to be deprecated soon.");
            // All DcmMetricsReporter instances share one static executor thread.
            return new DcmMetricsReporter();
        } else {
            Log.i(TAG, "Creating NoOp Metric Reporter to not emit metrics " +
                    "to DCM");
            return new NoOpMetricsReporter();
        }
    }

    /**
     * Log a counter metric to DCM
     *
     * @param appName - The name of the Application, This is currently part of the RollUp Name for
     * Metrics
     * @param context - Provide the context to application ID
     * @param counterName - The name of the counter metric. This is part of the RollUp name.
     * @param rollUpKey - The rollUpKey is the metric name DCM. records.
     */
    public static void logCounterMetric(String appName, Context context,
                                        String counterName, String rollUpKey) {
        // The rollUpKey becomes the source argument of the reporter, which DcmMetricsReporter
        // passes as the second argument of createMetricEvent.
        instance.logCounterMetric(appName, context, counterName, rollUpKey);
    }

    /**
     * Log a counter metric to DCM
     *
     * @param appName - The name of the Application, This is currently part of the RollUp Name for
     * Metrics
     * @param context - Provide the context to application ID
     * @param counterName - The name of the counter metric. This is part of the RollUp name.
     * @param rollUpKey - The rollUpKey is the metric name DCM. records.
     * @param counterValue - The value of the metric to be recorded.
     */
    public static void logCounterMetric(String appName, Context context,
                                        String counterName, String rollUpKey, double counterValue) {
        // The counter overloads take rollUpKey before the value.
        instance.logCounterMetric(appName, context, counterName, rollUpKey, counterValue);
    }

    /**
     * Log a counter metric to DCM with a list of DataPoint
     *
     * @param appName - The name of the Application, This is currently part of the RollUp Name for
     * Metrics
     * @param context - Provide the context to application ID
     * @param counterName - The name of the counter metric. This is part of the RollUp name.
     * @param rollUpKey - The rollUpKey is the metric name DCM records.
     * @param counterValue - The value of the metric to be recorded.
     * @param dataPoints - A list of DataPoint to add to the Metric
     */
    public static void logCounterMetric(String appName, Context context,
            String counterName, String rollUpKey, double counterValue,
            List<DataPoint> dataPoints) {
        // dataPoints may be null. DcmMetricsReporter then records the event without data points.
        instance.logCounterMetric(appName, context, counterName, rollUpKey, counterValue,
                dataPoints);
    }

    /**
     * Log a timer metric to DCM
     *
     * @param appName      The name of the Application, This is currently part of the RollUp Name for
     * Metrics
     * @param context      Provide the context to application ID
     * @param counterName  The name of the counter metric. This is part of the RollUp name.
     * @param timeInMillis The value of the time metric to be recorded.
     * @param rollUpKey    The rollUpKey is the metric name DCM. records.
     */
    public static void logTimerMetric(String appName, Context context,
            String counterName, double timeInMillis,
            String rollUpKey) {
        // The timer overloads take timeInMillis before rollUpKey, the reverse of the counter
        // overloads.
        instance.logTimerMetric(appName, context, counterName, timeInMillis, rollUpKey);
    }

    /**
     * Log a timer metric to DCM
     *
     * @param appName      The name of the Application, This is currently part of the RollUp Name for
     * Metrics
     * @param context      Provide the context to application ID
     * @param counterName  The name of the counter metric. This is part of the RollUp name.
     * @param timeInMillis The value of the time metric to be recorded.
     * @param rollUpKey    The rollUpKey is the metric name DCM. records.
     * @param dataPoints   A list of DataPoint to add to the Metric
     */
    public static void logTimerMetric(String appName, Context context,
            String counterName, double timeInMillis,
            String rollUpKey, List<DataPoint> dataPoints) {
        instance.logTimerMetric(appName, context, counterName, timeInMillis,
                rollUpKey, dataPoints);
    }
}
