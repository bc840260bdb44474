/*
 * Declares five metric definitions for the one-click fix-up step of a purchase, each pairing a
 * method name with the same class name, group id and schema id. The group id string equals the one
 * in the FireTvAivProxy metrics, while the schema id differs.
 */
package com.amazon.tv.support.metrics;

import com.amazon.tv.firetvdevicemetricslibrary.MetricDef;

public abstract class MinervaMetrics$FireTvAivProxyOneClickFixUp {
    private static final String MINERVA_CLASS_NAME = "FireTvAivProxyOneClickFixUp";
    private static final String METRIC_GROUP_ID = "YOUR_METRIC_GROUP_ID";
    private static final String METRIC_SCHEMA_ID = "YOUR_ONE_CLICK_FIXUP_SCHEMA_ID";

    /**
     * Every method name shares the PurchaseOneClickFixup prefix and differs only by its suffix:
     * Shown, PaymentSelected, Success, Failure or Canceled.
     */
    private static final String ONE_CLICK_FIXUP_SHOWN_METHOD_NAME = "PurchaseOneClickFixupShown";
    private static final String ONE_CLICK_FIXUP_PAYMENT_SELECTED_METHOD_NAME = "PurchaseOneClickFixupPaymentSelected";
    private static final String ONE_CLICK_FIXUP_SUCCESS_METHOD_NAME = "PurchaseOneClickFixupSuccess";
    private static final String ONE_CLICK_FIXUP_FAILURE_METHOD_NAME = "PurchaseOneClickFixupFailure";
    private static final String ONE_CLICK_FIXUP_CANCELED_METHOD_NAME = "PurchaseOneClickFixupCanceled";

    public static final MetricDef ONE_CLICK_FIXUP_SHOWN = new MetricDef(MINERVA_CLASS_NAME, ONE_CLICK_FIXUP_SHOWN_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef ONE_CLICK_FIXUP_PAYMENT_SELECTED = new MetricDef(MINERVA_CLASS_NAME, ONE_CLICK_FIXUP_PAYMENT_SELECTED_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef ONE_CLICK_FIXUP_SUCCESS = new MetricDef(MINERVA_CLASS_NAME, ONE_CLICK_FIXUP_SUCCESS_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef ONE_CLICK_FIXUP_FAILURE = new MetricDef(MINERVA_CLASS_NAME, ONE_CLICK_FIXUP_FAILURE_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
    public static final MetricDef ONE_CLICK_FIXUP_CANCELED = new MetricDef(MINERVA_CLASS_NAME, ONE_CLICK_FIXUP_CANCELED_METHOD_NAME, METRIC_GROUP_ID, METRIC_SCHEMA_ID);
}
