package com.amazon.tv.firetvdevicemetricslibrary;

/**
 * Representation of a metrics service that can publish metrics to its intended channel.
 *
 */
public interface IDiebusMetricRecorder {

    /**
     * Records a counter metric.
     */
    void counterMetric(MetricDef metricName, int counts);

    /**
     * Hint to flush recorded metrics.
     */
    void flush();

    /**
     * Records a value metric.
     */
    void valueMetric(MetricDef metric, double val);
}
