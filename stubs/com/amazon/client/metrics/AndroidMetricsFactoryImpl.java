/*
 * Stand-in for the device metrics (DCM) service: keeps the recorded events in memory (and logs
 * them) so a test can read them. The session id is one per process.
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "DcmStandIn";
    private static final AndroidMetricsFactoryImpl INSTANCE = new AndroidMetricsFactoryImpl();
    public static final List<MetricEvent> RECORDED = new CopyOnWriteArrayList<>();
    private final String mSessionId = UUID.randomUUID().toString();

    public static MetricsFactory getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        Log.i(TAG, "record " + event);
        RECORDED.add(event);
    }

    @Override
    public String getSessionID() {
        return mSessionId;
    }
}
