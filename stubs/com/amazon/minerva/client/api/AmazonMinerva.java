/*
 * Stand-in for the Minerva metrics service: keeps the recorded events in memory (and logs them)
 * so a test can read them.
 */
package com.amazon.minerva.client.api;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AmazonMinerva {
    public static final List<MetricEvent> RECORDED = new CopyOnWriteArrayList<>();
    final String mRegion;

    AmazonMinerva(String region) {
        mRegion = region;
    }

    public void record(MetricEvent event) {
        Log.i("MinervaStandIn", "record " + event);
        RECORDED.add(event);
    }
}
