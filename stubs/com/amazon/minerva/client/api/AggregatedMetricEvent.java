/*
 * Stand-in for the Minerva metrics client's aggregated event.
 */
package com.amazon.minerva.client.api;

import java.util.ArrayList;
import java.util.List;

public class AggregatedMetricEvent extends MetricEvent {
    public AggregatedMetricEvent(String groupId, String schemaId) {
        super(groupId, schemaId);
    }

    @SuppressWarnings("unchecked")
    public void addAggregatedDouble(String key, double value, AggregationType type) {
        ((List<Double>) mValues.computeIfAbsent(key, k -> new ArrayList<Double>())).add(value);
    }
}
