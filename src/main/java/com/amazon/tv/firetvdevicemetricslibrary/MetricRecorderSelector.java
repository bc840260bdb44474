/*
 * Maps each metric channel to one recorder; adding a second recorder for the same channel replaces
 * the first, and lookup of an unregistered channel returns null.
 */
package com.amazon.tv.firetvdevicemetricslibrary;

import java.util.HashMap;
import java.util.Map;

public class MetricRecorderSelector {
    public final Map mMetricRecorderMap = new HashMap();

    public MetricRecorderSelector() {
    }

    public void addMetricRecorder(IMetricsReporter.MetricChannel metricChannel, IDiebusMetricRecorder metricRecorder) {
        this.mMetricRecorderMap.put(metricChannel, metricRecorder);
    }

    public IDiebusMetricRecorder getMetricRecorder(IMetricsReporter.MetricChannel metricChannel) {
        return (IDiebusMetricRecorder)this.mMetricRecorderMap.get(metricChannel);
    }
}
