/*
 * Defines three metric definitions in the Launcher namespace. A static initializer builds each one
 * once through a shared factory, so the three differ only in their metric name.
 */
package com.amazon.tv.utils;

import com.amazon.tv.firetvdevicemetricslibrary.MetricDef;

public abstract class LauncherUtilsLibraryMinervaMetricsGroup2$Arcus {
    private static final String ARCUS_NAMESPACE = "Launcher";

    public static final MetricDef ArcusSyncRemoteConfigSuccess;
    public static final MetricDef ArcusSyncRemoteConfigFailure;
    public static final MetricDef ArcusSyncRemoteConfigThrottle;

    /**
     * Every definition shares the namespace and the same two fixed identifier strings. Only the
     * name argument varies, and the recorded names drop the RemoteConfig part of the field names.
     */
    private static final MetricDef create(String name) {
        return new MetricDef(ARCUS_NAMESPACE, name, "7n9o5tvq", "ewyc/2/02330400");
    }

    static {
        ArcusSyncRemoteConfigSuccess = create("ArcusSyncSuccess");
        ArcusSyncRemoteConfigFailure = create("ArcusSyncFailure");
        ArcusSyncRemoteConfigThrottle = create("ArcusSyncThrottle");
    }
}
