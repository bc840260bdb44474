/*
 * Runs metric reporting on a single shared background HandlerThread kept in static fields. init
 * creates the thread and its Handler once. The record methods post reporter calls to that Handler
 * and drop them when none exists, before init or after cleanUp. cleanUp clears both fields so a
 * later init starts a fresh thread.
 */
package com.amazon.tv.support.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.firetvdevicemetricslibrary.MetricDef;

public abstract class MetricReportThreadHandler {
    public static final String TAG = "MetricReportThreadHandler";
    public static Handler mHandler;
    public static HandlerThread mHandlerThread;

    public static void cleanUp() {
        if (mHandlerThread != null) {
            Log.i(TAG, "Clean up MetricReportThreadHandler");
            // Stops the HandlerThread's Looper message loop
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    public static void init() {
        Log.i(TAG, "Initialize MetricReportThreadHandler");
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    public static void recordCounterMetric(final IMetricsReporter reporter, final MetricDef metricDef) {
        // Copying the static field to a local keeps the null check and the post on the same
        // Handler even if cleanUp clears the field in between.
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(() -> reporter.recordCounterMetric(metricDef));
        }
    }

    public static void recordDurationMetric(final IMetricsReporter reporter, final MetricDef metricDef, final Long duration) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(() -> reporter.recordDurationMetric(metricDef, duration));
        }
    }
}
