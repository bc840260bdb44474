package com.amazon.tv.support.metrics;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;

public class PmetMetrics {

    private static final String TAG = PmetMetrics.class.getSimpleName();
    public final MetricsFactory mProxy;
    public final String mProgram;

    public PmetMetrics(Context context) {
        mProxy = AndroidMetricsFactoryImpl.getInstance(context);
        mProgram = "firetv_aiv_proxy";
    }

    /**
     * Get duration in ms
     * @param startTimeNs the start time in nano seconds
     * @return the duration in milliseconds
     */
    public static double timeSince(long startTimeNs) {
        // Converts nanoseconds to fractional milliseconds: a start 2,500,000 ns ago gives 2.5.
        // Pass only values taken from System.nanoTime().
        return (System.nanoTime() - startTimeNs) / (double) 1e6;
    }
}
