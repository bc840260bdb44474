/*
 * Describes one metric by source, metric name, Minerva column name, group and schema id (joined
 * into mId) and priority; these five decide equality and the cached hash, so defs serve as map
 * keys in the recorders. Sampling range, unit and extra are mutable and outside equality, and
 * shouldRecordMetric uses the range to decide per call whether to record.
 */
package com.amazon.tv.firetvdevicemetricslibrary;

import java.util.concurrent.ThreadLocalRandom;

public final class MetricDef {
    public enum Unit {
        NANO_SECOND,
        BYTE,
        COUNT,
        NONE
    }

    public enum Priority {
        NORMAL,
        HIGH,
        CRITICAL
    }

    public final String mMetricName;
    public final String mSourceName;
    public final String mMinervaName;
    /**
     * -1 means unsampled (always record), 0 means never record, and n above 0 records with chance
     * 1/n.
     */
    public int samplingRange = -1;
    public Unit mUnit = null;
    public String mExtra;
    public final String mId;
    public final String mSchemaId;
    public final String mGroupId;
    public final MetricDef.Priority mPriority;
    public static final MetricDef.Priority DEFAULT_PRIORITY = MetricDef.Priority.NORMAL;
    /**
     * 0 means not yet computed; a hash that comes out as 0 is simply recomputed on each call.
     */
    public int mHashCode;

    public MetricDef(String sourceName, String metricName, String minervaGroupId, String minervaSchemaId) {
        this(sourceName, metricName, metricName, minervaGroupId, minervaSchemaId, DEFAULT_PRIORITY);
    }

    public MetricDef(String sourceName, String metricName, String minervaName, String minervaGroupId, String minervaSchemaId, MetricDef.Priority priority) {
        this.mSourceName = sourceName;
        this.mMetricName = metricName;
        this.mMinervaName = minervaName;
        this.mGroupId = minervaGroupId;
        this.mSchemaId = minervaSchemaId;
        // String concatenation turns a null group or schema id into the text "null", so mId itself
        // is never null.
        this.mId = minervaGroupId + "_" + minervaSchemaId;
        this.mPriority = priority;
        this.mHashCode = 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            MetricDef metricDef = (MetricDef)obj;
            if (!this.mId.equals(metricDef.mId)) {
                return false;
            } else if (!this.mMetricName.equals(metricDef.mMetricName)) {
                return false;
            } else if (!this.mMinervaName.equals(metricDef.mMinervaName)) {
                return false;
            } else if (this.mPriority != metricDef.mPriority) {
                return false;
            } else {
                return this.mSourceName.equals(metricDef.mSourceName);
            }
        } else {
            return false;
        }
    }

    public int getSamplingRange() {
        return this.samplingRange;
    }

    public Unit getUnit() {
        return this.mUnit;
    }

    public String getmExtra() {
        return mExtra;
    }

    public int hashCode() {
        if (this.mHashCode == 0) {
            // Caching holds because every field read here is final; a null source, metric or
            // Minerva name, or a null priority, throws NullPointerException.
            int hash = this.mSourceName.hashCode();
            hash = hash * 31 + this.mId.hashCode();
            hash = hash * 31 + this.mMetricName.hashCode();
            hash = hash * 31 + this.mMinervaName.hashCode();
            hash = hash * 31 + this.mPriority.hashCode();
            this.mHashCode = hash;
        }

        return this.mHashCode;
    }

    public boolean isSampled() {
        return this.samplingRange >= 0;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public boolean shouldRecordMetric() {
        if (!this.isSampled()) {
            return true;
        }
        if (this.samplingRange == 0) {
            return false;
        }
        // Records roughly one in every samplingRange calls
        int randomInt = ThreadLocalRandom.current().nextInt(1, this.samplingRange + 1);
        // Example n=4: the draw is one of 1..4, so about 25% of calls return true, and n=1 always
        // returns true; for Integer.MAX_VALUE the +1 above overflows and nextInt throws because
        // the bound falls below the origin.
        return randomInt == 1;
    }

    public MetricDef withSampling(int value) {
        // Mutates and returns this def, so on a shared static def the range applies to every later
        // caller.
        samplingRange = value;
        return this;
    }
}
