/*
 * Buffers counter and value metrics in one bundle per group/schema id and turns them into Minerva
 * events on flush. counterMetric and valueMetric only accumulate; flush drains each bundle by
 * building events repeatedly until it is empty, then records how many events it emitted and which
 * bundle produced most, and drains again so those maintenance counters are sent too. Each event
 * takes counters before values and carries at most one extra column, and the util's
 * aggregated-metric flag decides whether events are plain or aggregated.
 */
package com.amazon.tv.firetvdevicemetricslibrary.minerva;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.AggregatedMetricEvent;
import com.amazon.minerva.client.api.AggregationType;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.firetvdevicemetricslibrary.GroupedMetricDef;
import com.amazon.tv.firetvdevicemetricslibrary.IDiebusMetricRecorder;
import com.amazon.tv.firetvdevicemetricslibrary.MetricDef;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MinervaMetricsService implements IDiebusMetricRecorder {
    public final AmazonMinerva mAmazonMinerva;
    /**
     * Keyed by MetricDef.mId (group_schema); bundles stay in the map after being drained and are
     * reused.
     */
    public final Map mMinervaSchemaBundleMap = new HashMap();
    public final MinervaMetricsUtil mUtil;
    public final Context mContext;
    public final String mSource;

    public MinervaMetricsService(Context context, String source) {
        this.mContext = context;
        this.mAmazonMinerva = AmazonMinervaClientBuilder.standard(context).withRegion("us-east-1").build();
        this.mUtil = new MinervaMetricsUtil();
        this.mSource = source;
    }

    public final void aggregateAndReportMetrics(MinervaSchemaBundle minervaSchemaBundle) {
        String schemaId = minervaSchemaBundle.mSchemaId;
        String groupId = minervaSchemaBundle.mGroupId;
        MetricEvent metricEvent = this.mUtil.createMinervaMetricEvent(groupId, schemaId, this.mContext, this.mSource);
        // hasExtra is threaded from counters into values, so one extra column is shared by both
        // kinds in a single event.
        boolean hasExtra = this.aggregateCounterMetrics(minervaSchemaBundle, metricEvent, false);
        hasExtra = this.aggregateValueMetrics(minervaSchemaBundle, metricEvent, hasExtra);
        if (this.mUtil.supportAggregatedMetric(this.mContext)) {
            AggregatedMetricEvent aggregatedMetricEvent = (AggregatedMetricEvent)metricEvent;
        }

        Log.d("MinervaMetricsService", "emit schemaId: " + schemaId + ", metricEvent: " + metricEvent.toString());
        this.mAmazonMinerva.record(metricEvent);
    }

    public final boolean aggregateCounterMetrics(MinervaSchemaBundle minervaSchemaBundle, MetricEvent metricEvent, boolean hasExtra) {
        String schemaId = minervaSchemaBundle.mSchemaId;
        Log.d("MinervaMetricsService", "Create metric event for schema: " + schemaId + "===========================");
        Iterator iterator = minervaSchemaBundle.mCounterMetrics.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            MetricDef metricDef = (MetricDef)entry.getKey();
            Long count = new Long((Long)entry.getValue());
            if (metricDef.getmExtra() != null) {
                // Only one extra column per event; the rest stays for a later event
                if (hasExtra) {
                    Log.d("MinervaMetricsService", "The schema ID (" + schemaId + ") can only have up to 1 extra column. Extra Value: " + metricDef.getmExtra());
                    continue;
                }

                assignExtraIfNeeded(metricEvent, metricDef);
                hasExtra = true;
            }

            Log.d("MinervaMetricsService", " - Add Long [" + metricDef.mMinervaName + "]: " + count);
            // Keyed by mMinervaName, so the summed count becomes one Long column.
            metricEvent.addLong(metricDef.mMinervaName, count);
            // Removing through the iterator is the only way to drop the entry mid-iteration
            // without ConcurrentModificationException.
            iterator.remove();
        }

        return hasExtra;
    }

    public final boolean aggregateValueMetrics(MinervaSchemaBundle minervaSchemaBundle, MetricEvent metricEvent, boolean hasExtra) {
        String schemaId = minervaSchemaBundle.mSchemaId;
        Iterator iterator = minervaSchemaBundle.mValueMetrics.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            MetricDef metricDef = (MetricDef)entry.getKey();
            Deque values = (Deque)entry.getValue();
            if (metricDef.getmExtra() != null) {
                // Only one extra column per event; the rest stays for a later event
                if (hasExtra) {
                    Log.d("MinervaMetricsService", "The schema ID (" + schemaId + ") can only have up to 1 extra column. Extra Value: " + metricDef.getmExtra());
                    continue;
                }

                this.assignExtraIfNeeded(metricEvent, metricDef);
                hasExtra = true;
            }

            // An empty or null deque skips straight to removing the entry, since peekFirst would
            // return null and unboxing it would throw.
            if (values != null && !values.isEmpty()) {
                double firstValue = (Double)values.peekFirst();
                if (metricDef.isSampled()) {
                    // Drops up to samplingRange leading values equal to the first one. Example
                    // range 3, deque [5.0, 5.0, 7.0]: passes 0 and 1 poll the two 5.0s, pass 2
                    // sees 7.0 and polls nothing; a plain event gets 5.0 once, an aggregated event
                    // gets 5.0 as a SIMPLE_AVG value three times, and [7.0] is left.
                    for(int i = 0; i < metricDef.getSamplingRange(); ++i) {
                        if (!values.isEmpty() && (Double)values.peek() == firstValue) {
                            values.pollFirst();
                        }

                        if (!this.mUtil.supportAggregatedMetric(this.mContext)) {
                            if (i == 0) {
                                Log.d("MinervaMetricsService", " - Add Double [" + metricDef.mMinervaName + "]: " + firstValue);
                                metricEvent.addDouble(metricDef.mMinervaName, firstValue);
                            }
                        } else {
                            // The cast holds because the util creates an AggregatedMetricEvent
                            // whenever this same flag is set.
                            AggregatedMetricEvent aggregatedMetricEvent = (AggregatedMetricEvent)metricEvent;
                            Log.d("MinervaMetricsService", " - Add AggregatedDouble [" + metricDef.mMinervaName + "]: " + firstValue);
                            aggregatedMetricEvent.addAggregatedDouble(metricDef.mMinervaName, firstValue, AggregationType.SIMPLE_AVG);
                        }
                    }
                } else {
                    Log.d("MinervaMetricsService", " - Add Double [" + metricDef.mMinervaName + "]: " + firstValue);
                    // Unsampled values go out one per event, so a deque of N values takes at least
                    // N events to drain.
                    metricEvent.addDouble(metricDef.mMinervaName, (Double)values.pollFirst());
                }

                // Remaining values are reported in a later event
                if (!values.isEmpty()) {
                    continue;
                }
            }

            // Reached only when the deque is empty or null, so a value metric leaves the bundle
            // only once all its values are sent.
            iterator.remove();
        }

        return hasExtra;
    }

    public final void assignExtraIfNeeded(MetricEvent metricEvent, MetricDef metricDef) {
        if (metricDef.getmExtra() != null) {
            Log.d("MinervaMetricsService", " - Add extra [" + metricDef.mMinervaName + "]: " + metricDef.getmExtra());
            // The column key is fixed as "extra", so a second extra in one event would use the
            // same key.
            metricEvent.addString("extra", metricDef.getmExtra());
        }
    }

    public void counterMetric(MetricDef metricDef, int value) {
        // Defs without a group or schema id are dropped silently; the bundle for mId is created on
        // first use.
        if (metricDef.mGroupId != null && metricDef.mSchemaId != null) {
            if (!this.mMinervaSchemaBundleMap.containsKey(metricDef.mId)) {
                this.mMinervaSchemaBundleMap.put(metricDef.mId, new MinervaSchemaBundle(metricDef.mGroupId, metricDef.mSchemaId));
            }

            ((MinervaSchemaBundle)this.mMinervaSchemaBundleMap.get(metricDef.mId)).addCounterMetric(metricDef, (long)value);
        }

    }

    public void flush() {
        int totalEvents = 0;
        int maxEvents = 0;
        String topSchemaId = null;
        Iterator iterator = this.mMinervaSchemaBundleMap.entrySet().iterator();
        MinervaSchemaBundle bundle;
        Map.Entry entry;

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            bundle = (MinervaSchemaBundle)entry.getValue();

            int eventCount;
            // Each aggregateAndReportMetrics call records one event, so eventCount counts events
            // sent for this bundle.
            for(eventCount = 0; bundle.hasData(); ++eventCount) {
                this.aggregateAndReportMetrics(bundle);
            }

            // Strictly greater, so on a tie the bundle met first in HashMap order stays the top;
            // with totalEvents above 0 some bundle beat the initial 0, so topSchemaId is set.
            // Example: bundles emitting 3 and 5 events give total 8, the second bundle's key as
            // top, max 5.
            if (eventCount > maxEvents) {
                topSchemaId = (String)entry.getKey();
                maxEvents = eventCount;
            }

            totalEvents += eventCount;
        }

        // An idle flush, where no bundle held data, records no maintenance counters.
        if (totalEvents > 0) {
            // Any source other than FireTvAIVProxy uses the launcher maintenance defs.
            if (this.mSource.equals("FireTvAIVProxy")) {
                this.counterMetric(MinervaMaintenance.CountOfMetricEventsPerFlushAivProxy, totalEvents);
                // topSchemaId is the bundle key, that is group and schema id joined by an
                // underscore.
                this.counterMetric(MinervaMaintenance.TopSchemaIdPerFlushAivProxy.get(topSchemaId), maxEvents);
            } else {
                this.counterMetric(MinervaMaintenance.CountOfMetricEventsPerFlushLauncher, totalEvents);
                this.counterMetric(MinervaMaintenance.TopSchemaIdPerFlushLauncher.get(topSchemaId), maxEvents);
            }

            // Report the maintenance metrics recorded above
            iterator = this.mMinervaSchemaBundleMap.entrySet().iterator();

            // A fresh iterator is needed because counterMetric above may have added a maintenance
            // bundle to the map; this second pass records no maintenance counters of its own, so
            // flush ends.
            while(iterator.hasNext()) {
                entry = (Map.Entry)iterator.next();
                bundle = (MinervaSchemaBundle)entry.getValue();

                while(bundle.hasData()) {
                    this.aggregateAndReportMetrics(bundle);
                }
            }

        }
    }

    public void valueMetric(MetricDef metricDef, double value) {
        // Values are queued per def in arrival order rather than combined.
        if (metricDef.mGroupId != null && metricDef.mSchemaId != null) {
            if (!this.mMinervaSchemaBundleMap.containsKey(metricDef.mId)) {
                this.mMinervaSchemaBundleMap.put(metricDef.mId, new MinervaSchemaBundle(metricDef.mGroupId, metricDef.mSchemaId));
            }

            ((MinervaSchemaBundle)this.mMinervaSchemaBundleMap.get(metricDef.mId)).addValueMetric(metricDef, value);
        }

    }

    /**
     * Defs for the counters flush records about itself, one pair per source; the grouped defs are
     * used through get with a bundle key.
     */
    public abstract static class MinervaMaintenance {
        public static final MetricDef CountOfMetricEventsPerFlushLauncher = new MetricDef(MinervaMetricsService.MinervaMaintenance.class.getSimpleName(), "CountOfMetricEventsPerFlush", "tczdf03r", "5xq0/2/02330400");
        public static final GroupedMetricDef TopSchemaIdPerFlushLauncher = new GroupedMetricDef(MinervaMetricsService.MinervaMaintenance.class.getSimpleName(), "TopSchemaIdPerFlush:%1$s", "TopSchemaIdPerFlush", "tczdf03r", "5xq0/2/02330400");
        public static final MetricDef CountOfMetricEventsPerFlushAivProxy = new MetricDef(MinervaMetricsService.MinervaMaintenance.class.getSimpleName(), "CountOfMetricEventsPerFlush", "irs1xg23", "6epe/2/03330460");
        public static final GroupedMetricDef TopSchemaIdPerFlushAivProxy = new GroupedMetricDef(MinervaMetricsService.MinervaMaintenance.class.getSimpleName(), "TopSchemaIdPerFlush:%1$s", "TopSchemaIdPerFlush", "irs1xg23", "6epe/2/03330460");
    }

    public class MinervaSchemaBundle {
        /**
         * Counter totals per def; since MetricDef equality ignores extra and sampling, the def
         * first added is the key kept, along with its extra.
         */
        public final Map mCounterMetrics;
        public final String mGroupId;
        public final Map mValueMetrics;
        public final String mSchemaId;

        public MinervaSchemaBundle(String groupId, String schemaId) {
            this.mGroupId = groupId;
            this.mSchemaId = schemaId;
            this.mCounterMetrics = new HashMap();
            this.mValueMetrics = new HashMap();
        }

        public void addCounterMetric(MetricDef metricDef, long value) {
            if (!this.mCounterMetrics.containsKey(metricDef)) {
                this.mCounterMetrics.put(metricDef, 0L);
            }

            // Sums in long arithmetic, wrapping silently on overflow; example: adding 2 then 3
            // leaves 5.
            this.mCounterMetrics.put(metricDef, (Long)this.mCounterMetrics.get(metricDef) + value);
        }

        public void addValueMetric(MetricDef metricDef, double value) {
            if (!this.mValueMetrics.containsKey(metricDef)) {
                this.mValueMetrics.put(metricDef, new ArrayDeque());
            }

            ((Deque)this.mValueMetrics.get(metricDef)).offerLast(value);
        }

        /**
         * flush loops on this, so a bundle counts as drained only when both maps are empty.
         */
        public boolean hasData() {
            return !this.mCounterMetrics.isEmpty() || !this.mValueMetrics.isEmpty();
        }
    }
}
