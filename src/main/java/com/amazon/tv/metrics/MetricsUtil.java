package com.amazon.tv.metrics;

/**
 * Helpers for metric names.
 */
public final class MetricsUtil {
    private MetricsUtil() {
    }

    /** Replaces every character that a metric name can't hold with '_'. */
    public static String cleanStringForMetricName(String name) {
        return name == null ? null : name.replaceAll("[^A-Za-z0-9_.:-]", "_");
    }
}
