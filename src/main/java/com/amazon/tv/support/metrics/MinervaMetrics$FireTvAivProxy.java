/*
 * Declares the metric definitions for the AIV proxy purchase flow. Each one combines a shared
 * class name, group id and schema id with its own method name. Callers pass these constants to a
 * reporter, for example through MetricReportThreadHandler.
 */
package com.amazon.tv.support.metrics;

import com.amazon.tv.firetvdevicemetricslibrary.GroupedMetricDef;
import com.amazon.tv.firetvdevicemetricslibrary.MetricDef;

public abstract class MinervaMetrics$FireTvAivProxy {
    private static final String MINERVA_CLASS_NAME = "FireTvAivProxy";
    /**
     * The group and schema ids are shared by every definition in this class, so changing them
     * moves all five metrics together.
     */
    private static final String METRIC_GROUP_ID = "YOUR_METRIC_GROUP_ID";
    private static final String METRIC_SCHEMA_ID = "YOUR_AIV_PROXY_SCHEMA_ID";

    private static final String CLIENT_PURCHASE_ERROR_METHOD_NAME = "ClientPurchaseError";
    /**
     * This format takes one string argument; with argument X it yields AIVPurchaseError:X.
     */
    private static final String CLIENT_PURCHASE_ERROR_METHOD_FORMAT = "AIVPurchaseError:%1$s";
    private static final String AIV_PURCHASE_ERROR_METHOD = "AIVPurchaseError";
    private static final String AIV_PURCHASE_SUCCESS_METHOD_NAME = "AIVPurchaseSuccess";
    private static final String PURCHASE_COMPLETION_TIME_METHOD_NAME = "PurchaseCompletionTime";
    private static final String AIV_CONNECTION_TIME_METHOD_NAME = "AivConnectionTime";

    public static final MetricDef CLIENT_PURCHASE_ERROR = new MetricDef(MINERVA_CLASS_NAME, CLIENT_PURCHASE_ERROR_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    /**
     * Unlike the others, this grouped definition takes both the format pattern and the plain
     * AIVPurchaseError name along with the shared ids.
     */
    public static final GroupedMetricDef AIV_PURCHASE_ERROR = new GroupedMetricDef(MINERVA_CLASS_NAME, CLIENT_PURCHASE_ERROR_METHOD_FORMAT, AIV_PURCHASE_ERROR_METHOD, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef AIV_PURCHASE_SUCCESS = new MetricDef(MINERVA_CLASS_NAME, AIV_PURCHASE_SUCCESS_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef PURCHASE_COMPLETION_TIME = new MetricDef(MINERVA_CLASS_NAME, PURCHASE_COMPLETION_TIME_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef AIV_CONNECTION_TIME = new MetricDef(MINERVA_CLASS_NAME, AIV_CONNECTION_TIME_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
}
