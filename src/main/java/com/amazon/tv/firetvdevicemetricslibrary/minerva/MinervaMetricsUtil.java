/*
 * Builds Minerva events and caches two facts read on first use: whether the device offers
 * aggregated metrics and the app's version code. createMinervaMetricEvent picks an aggregated or
 * plain event from that flag, which the service relies on when it casts, and adds device type,
 * marketplace and a version column.
 */
package com.amazon.tv.firetvdevicemetricslibrary.minerva;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.amazon.minerva.client.api.AggregatedMetricEvent;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

public class MinervaMetricsUtil {
    public boolean mInitialized = false;
    public boolean mSupportAggregatedMetric = false;
    /**
     * Stays -1 until the package lookup succeeds.
     */
    public Long mOtaVersionCode = -1L;

    public MinervaMetricsUtil() {
    }

    public AggregatedMetricEvent createAggregateMetricEvent(String groupId, String schemaId) {
        Log.d("MinervaMetricsUtil", "Create AggregatedMetricEvent");
        return new AggregatedMetricEvent(groupId, schemaId);
    }

    public MetricEvent createMetricEvent(String groupId, String schemaId) {
        Log.d("MinervaMetricsUtil", "Create MetricEvent");
        return new MetricEvent(groupId, schemaId);
    }

    public MetricEvent createMinervaMetricEvent(String groupId, String schemaId, Context context, String source) {
        this.initialize(context);
        MetricEvent metricEvent;
        if (this.mSupportAggregatedMetric) {
            metricEvent = this.createAggregateMetricEvent(groupId, schemaId);
        } else {
            metricEvent = this.createMetricEvent(groupId, schemaId);
        }

        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
        String versionKey;
        long otaVersion;
        // Both sources write the same cached version code; only the column key differs.
        if (source.equals("FireTvAIVProxy")) {
            versionKey = "aivProxyOtaVersion";
            otaVersion = this.mOtaVersionCode;
        } else {
            versionKey = "launcherOtaVersion";
            otaVersion = this.mOtaVersionCode;
        }

        metricEvent.addLong(versionKey, otaVersion);
        return metricEvent;
    }

    public final void initialize(Context context) {
        if (!this.mInitialized) {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // hasSystemFeature with a version argument needs API 24, so older devices keep the
            // flag false.
            if (Build.VERSION.SDK_INT >= 24) {
                this.mSupportAggregatedMetric = packageManager.hasSystemFeature("com.fireos.sdk.minerva", 8);
            }

            try {
                PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                this.mOtaVersionCode = new Long(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("MinervaMetricsUtil", "Cant find self in package manager", e);
                // Returning before mInitialized is set makes the next call retry the lookup, while
                // the feature flag already read stays in place.
                return;
            }

            this.mInitialized = true;
        }

    }

    public boolean supportAggregatedMetric(Context context) {
        // Triggers the one-time lookup, so calling this first still reads the real flag.
        this.initialize(context);
        return this.mSupportAggregatedMetric;
    }
}
