package com.amazon.tv.firetvdevicemetricslibrary;

public interface IMetricsReporter {
    /**
     * Defines the various channels (recorders) that you can publish metrics
     * to.
     *
     */
    enum MetricChannel {
        /**
         * Each mValue equals the constant's name. DiebusMetricsReporter starts on ALL.
         */
        MINERVA_ONLY("MINERVA_ONLY"),
        PMET_ONLY("PMET_ONLY"),
        ALL("ALL");

        public final String mValue;

        MetricChannel(String value) {
            mValue = value;
        }}

    /**
     * Records a counter metric and allows any appropriate subscribers to take
     * action on it.
     */
    void recordCounterMetric(MetricDef metric);

    /**
     * Records the duration in nanoseconds any appropriate subscribers may take action on the value.
     */
    void recordDurationMetric(MetricDef metricName, long duration);
}
