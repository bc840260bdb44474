/*
 * Fans each counter, value and flush call out to every recorder in a list, in list order, so one
 * recorder can stand in for several channels.
 */
package com.amazon.tv.firetvdevicemetricslibrary;

import java.util.List;

/**
 * Records to all underlying {@link IDiebusMetricRecorder}s.
 */
public class CompoundMetricsService implements IDiebusMetricRecorder {

    /**
     * This is a raw list kept by reference, not copied. Each element must be an
     * IDiebusMetricRecorder, or the cast in the loops throws ClassCastException when that element
     * is reached.
     */
    public final List mMetricRecorders;

    public CompoundMetricsService(List/* <IDiebusMetricRecorder> */ recorders) {
        mMetricRecorders = recorders;
    }

    @Override
    public void counterMetric(MetricDef metric, int unit) {
        for (IDiebusMetricRecorder recorder : ((List<IDiebusMetricRecorder>) mMetricRecorders)) {
            recorder.counterMetric(metric, unit);
        }
    }

    @Override
    public void flush() {
        for (IDiebusMetricRecorder recorder : ((List<IDiebusMetricRecorder>) mMetricRecorders)) {
            recorder.flush();
        }
    }

    @Override
    public void valueMetric(MetricDef metric, double value) {
        for (IDiebusMetricRecorder recorder : ((List<IDiebusMetricRecorder>) mMetricRecorders)) {
            recorder.valueMetric(metric, value);
        }
    }
}
