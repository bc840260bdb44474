package com.amazon.tv.firetvdevicemetricslibrary;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * This class can cache and provide MetricDefs.
 * Provides a get(...) method for retrieving the required MetricDef for the supplied param.
 * This cache will be very useful when you know that a finite set of MetricDefs will ever be required for a category.
 * This will protect against the overhead of frequent object creation. Also this is thread safe.
 */
public class GroupedMetricDef {
    /**
     * These fields are copied into every MetricDef this group creates.
     */
    public final String mSourceName;
    public final String mMinervaName;
    public final String mMetricBase;
    public final String mGroupId;
    public final String mSchemaId;
    public final MetricDef.Priority mPriority;
    /**
     * Keyed by param.hashCode(), with null stored under key 0. Access is synchronized on this
     * object.
     */
    public final SparseArray mMetricsCache;
    private final HashMap<Object, MetricDef> mMetricsByParam = new HashMap<>();

    public GroupedMetricDef(String sourceName, String metricBase, String minervaName, String groupId, String schemaId) {
        this(sourceName, metricBase, minervaName, groupId, schemaId, MetricDef.DEFAULT_PRIORITY);
    }

    public GroupedMetricDef(String sourceName, String metricBase, String minervaName, String groupId, String schemaId, MetricDef.Priority priority) {
        mSourceName = sourceName;
        mMinervaName = minervaName;
        mMetricBase = metricBase;
        mGroupId = groupId;
        mSchemaId = schemaId;
        mPriority = priority;
        mMetricsCache = new SparseArray<>();
    }

    /**
     * mMetricBase is a String.format pattern filled by params; a base of "x_%s" with 7 gives
     * "x_7". Missing arguments throw.
     */
    public final MetricDef create(Object... params) {
        return new MetricDef(mSourceName,
                             String.format(mMetricBase, params),
                             mMinervaName,
                             mGroupId,
                             mSchemaId,
                             mPriority);
    }

    /**
     * A param can be used by the cache to determine if an existing MetricDef can be provided.
     * After creating the new MetricDef we will set the 'extra' field from the supplied param. Then that gets stored in cache.
     *
     * @param param DataObject to help locate/create the MetricDef to be provided; this can be one of String/Integer.
     *              If null you'll get the base MetricDef instances stored at index 0.
     * @return MetricDef created for input param.
     * @throws IllegalArgumentException if other types the MetricDef does not support; e.g, support String/Integer.
     */
    public MetricDef get(Object param) {
        int hashCode = param != null ? param.hashCode() : 0;
        // Lookup, creation and insertion happen under one lock, so concurrent calls for the same
        // param get one shared instance.
        synchronized (mMetricsCache) {
            MetricDef metricDef = mMetricsByParam.get(param);
            if (metricDef != null) {
                return metricDef;
            }
            metricDef = create(param);
            // Unsupported param types throw here, before anything is cached.
            setExtraFromParam(metricDef, param);
            // append is cheapest for rising keys and falls back to a normal insert otherwise.
            mMetricsCache.append(hashCode, metricDef);
            mMetricsByParam.put(param, metricDef);
            return metricDef;
        }
    }

    public final void setExtraFromParam(MetricDef metricDef, Object param) {
        String extra;
        if (param == null) {
            extra = "null";
        }else if (param instanceof Integer) {
            extra = String.valueOf(param);
        } else if (param instanceof String) {
            extra = (String) param;
        }else {
            throw new IllegalArgumentException("Types other than String/Integer not supported. Supplied :" + param.getClass().getSimpleName());
        }
        metricDef.setExtra(extra);
    }
}
