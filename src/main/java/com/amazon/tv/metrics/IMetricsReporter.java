package com.amazon.tv.metrics;

import android.content.Context;

import com.amazon.client.metrics.DataPoint;

import java.util.List;

/**
 * Interface of the metric reporter
 */
public interface IMetricsReporter {

    /**
     * Log a counter metric to DCM with a default value of 1.0
     *
     * @param appName     The name of the Application, This is currently part of
     *                    the RollUp Name for Metrics
     * @param context     Provide the context to application ID
     * @param counterName The name of the counter metric. This is part of the
     *                    RollUp name.
     * @param rollUpKey   The rollUpKey is the metric name DCM records.
     */
    void logCounterMetric(String appName, Context context, String counterName, String rollUpKey);

    /**
     * Log a counter metric to DCM with a custom counterValue
     *
     * @param appName      The name of the Application, This is currently part of
     *                     the RollUp Name for Metrics
     * @param context      Provide the context to application ID
     * @param counterName  The name of the counter metric. This is part of the
     *                     RollUp name.
     * @param rollUpKey    The rollUpKey is the metric name DCM records.
     * @param counterValue The value of the metric to be recorded.
     */
    void logCounterMetric(String appName, Context context, String counterName, String rollUpKey,
            double counterValue);

    /**
     * Log a counter metric to DCM with a custom counterValue and
     * a list of DataPoint to be added to the metric.
     *
     * @param appName      The name of the Application, This is currently part of
     *                     the RollUp Name for Metrics
     * @param context      Provide the context to application ID
     * @param counterName  The name of the counter metric. This is part of the
     *                     RollUp name.
     * @param rollUpKey    The rollUpKey is the metric name DCM records.
     * @param counterValue The value of the metric to be recorded.
     * @param dataPoints   A list of {@link DataPoint} to add to the Metric
     */
    void logCounterMetric(String appName, Context context, String counterName, String rollUpKey,
            double counterValue, List<DataPoint> dataPoints);

    /**
     * Log a timer metric to DCM with a custom timeInMillis and
     * a list of DataPoint to be added to the metric.
     *
     * @param appName      The name of the Application, This is currently part of
     *                     the RollUp Name for Metrics
     * @param context      Provide the context to application ID
     * @param counterName  The name of the counter metric. This is part of the
     *                     RollUp name.
     * @param timeInMillis The value of the time metric to be recorded.
     * @param rollUpKey    The rollUpKey is the metric name DCM records.
     * @param dataPoints   A list of {@link DataPoint} to add to the Metric
     */
    void logTimerMetric(String appName, Context context, String counterName, double timeInMillis,
            String rollUpKey, List<DataPoint> dataPoints);

    /**
     * Log a timer metric to DCM with a custom value of timeInMillis
     *
     * @param appName      The name of the Application, This is currently part of
     *                     the RollUp Name for Metrics
     * @param context      Provide the context to application ID
     * @param counterName  The name of the counter metric. This is part of the
     *                     RollUp name.
     * @param timeInMillis The value of the time metric to be recorded.
     * @param rollUpKey    The rollUpKey is the metric name DCM records.
     */
    void logTimerMetric(String appName, Context context, String counterName, double timeInMillis,
            String rollUpKey);
}
