/*
 * Buffers counter and value metrics between reports. Counters are summed per metric, while each
 * value sample is kept as its own entry in fixed-size buffers that grow by chaining extra buffers.
 * Recorders add to a bundle, and report() pushes everything to an IDiebusMetricRecorder, resets
 * the buffers and flushes the recorder. The bundle has no lock of its own, so callers must
 * serialize access to it, as the reporter does with its front and back locks.
 */
package com.amazon.tv.firetvdevicemetricslibrary;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The primary datastructure for diebus metric collection. The target is to have both
 * locks (front + back) be held for as little time as possible. As such, these maps
 * should be kept small and allow for quick swapping.
 */
public class DiebusMetricDataBundle {

    /**
     * Each value is a one-element int array used as a mutable counter, so repeated adds update it
     * in place without boxing or a second put.
     */
    public final Map/* <MetricDef, int[]> */ mCounts = new HashMap();
    public final ValueBuffer mValueBuffer;
    public final ArrayList/* <ValueBuffer> */ mAdditionalValueBuffers;

    public DiebusMetricDataBundle(int capacity) {
        mValueBuffer = new ValueBuffer(capacity);
        mAdditionalValueBuffers = new ArrayList/* <ValueBuffer> */();
        mValueBufferSize = capacity;
    }

    /**
     * Capacity of every chained buffer; it equals the primary buffer's capacity.
     */
    public final int mValueBufferSize;

    public void addCounter(MetricDef metric, int value) {
        if (mCounts.containsKey(metric)) {
            int [] counter = (int[]) mCounts.get(metric);
            // For example, adding 3 and then 2 to the same metric leaves counter[0] at 5 until the
            // next report.
            counter[0] += value;
        } else {
            int [] counter = new int[1];
            counter[0] = value;
            mCounts.put(metric, counter);
        }
    }

    public void addValue(MetricDef metric, double value) {
        ValueBuffer valueBuffer = getValueBuffer();
        valueBuffer.add(metric, value);
    }

    /**
     * Returns the valueBuffer that a value should be added to.
     */
    public final ValueBuffer getValueBuffer() {
        if (!mValueBuffer.isFull()) {
            return mValueBuffer;
        }

        // Buffers are filled in order, so only the last extra buffer can still have room; all
        // earlier ones are already full.
        if (mAdditionalValueBuffers.size() > 0) {
            ValueBuffer valueBuffer = (ValueBuffer) mAdditionalValueBuffers.get(mAdditionalValueBuffers.size() - 1);
            if (!valueBuffer.isFull()) {
                return valueBuffer;
            }
        }

        // With capacity 512, the 513th value lands in a new buffer created here, and the 1025th in
        // another.
        ValueBuffer valueBuffer = new ValueBuffer(mValueBufferSize);
        mAdditionalValueBuffers.add(valueBuffer);
        return valueBuffer;
    }


    public boolean hasMetrics() {
        // Counter keys are zeroed but never removed, so once any counter has been added this stays
        // true even when every count is zero.
        return !mCounts.isEmpty() || !mValueBuffer.isEmpty() || !mAdditionalValueBuffers.isEmpty();
    }

    public void report(IDiebusMetricRecorder recorder) {
        // Counts
        int countCountsReported = 0;
        for (Object oMetricEntry : mCounts.entrySet()) {
            Map.Entry/* <MetricDef, int[]> */ metricEntry = (Map.Entry) oMetricEntry;
            int[] counter = (int[]) metricEntry.getValue();
            // Zero counters are skipped. Reported counters are reset to 0 in place while their key
            // stays in the map.
            if (counter[0] != 0) {
                recorder.counterMetric((MetricDef) metricEntry.getKey(), counter[0]);
                counter[0] = 0;
                countCountsReported++;
            }
        }

        // Values
        int countValuesReported;
        countValuesReported = mValueBuffer.report(recorder);
        mValueBuffer.clear();

        for (int i = 0; i < mAdditionalValueBuffers.size(); i++) {
            ValueBuffer valueBuffer = (ValueBuffer) mAdditionalValueBuffers.get(i);
            countValuesReported += valueBuffer.report(recorder);
            valueBuffer.clear();

        }
        // Dropping the extra buffers returns the bundle to its single primary buffer.
        mAdditionalValueBuffers.clear();

        recorder.flush();
        Log.d("DiebusMetricData", new StringBuilder().append("Metrics reported counter:")
                        .append(countCountsReported)
                        .append(" value:")
                        .append(countValuesReported)
                        .toString());
    }

    /**
     * Value metrics are not collapsed. Instead, a list of entries
     * is stored for metric recording.
     */
    public static class ValueBuffer {
        /**
         * Number of filled slots; entries at or beyond this index are stale and ignored.
         */
        public int mSize;
        public final MetricDef[] mMetricDefinitions;
        public final double[] mValue;

        public ValueBuffer(int capacity) {
            mMetricDefinitions = new MetricDef[capacity];
            mValue = new double[capacity];
            mSize = 0;
        }

        public void add(MetricDef metric, double metricValue) {
            if (isFull()) {
                throw new IndexOutOfBoundsException();
            }

            mMetricDefinitions[mSize] = metric;
            mValue[mSize] = metricValue;
            mSize++;
        }

        public void clear() {
            // Only the count is reset; old entries stay in the arrays until later adds overwrite
            // them.
            mSize = 0;
        }

        public boolean isEmpty() {
            return mSize == 0;
        }

        public boolean isFull() {
            return mSize >= mMetricDefinitions.length;
        }

        public int report(IDiebusMetricRecorder recorder) {
            int countValuesReported = 0;
            for (int i = 0; i < mSize; i++) {
                recorder.valueMetric(mMetricDefinitions[i], mValue[i]);
                countValuesReported++;
            }
            Log.d("DiebusMetricData", new StringBuilder().append("Metrics reported value: ")
                            .append(countValuesReported)
                            .toString());
            return countValuesReported;
        }
    }
}
