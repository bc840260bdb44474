/*
 * Stand-in for the device metrics (DCM) client's event: counters, timers and data points.
 */
package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricEvent {
    public final String mProgram;
    public final String mSource;
    public final Map<String, Double> mCounters = new LinkedHashMap<>();
    public final Map<String, Double> mTimers = new LinkedHashMap<>();
    public final List<DataPoint> mDataPoints = new ArrayList<>();

    MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void addCounter(String name, double value) {
        mCounters.put(name, value);
    }

    public synchronized void incrementCounter(String name, double value) {
        mCounters.merge(name, value, Double::sum);
    }

    public synchronized void addTimer(String name, double value) {
        mTimers.put(name, value);
    }

    public synchronized void addDataPoints(List<DataPoint> dataPoints) throws MetricsException {
        if (dataPoints.contains(null)) {
            throw new MetricsException("null data point");
        }
        mDataPoints.addAll(dataPoints);
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters + " timers=" + mTimers
                + " dataPoints=" + mDataPoints;
    }
}
