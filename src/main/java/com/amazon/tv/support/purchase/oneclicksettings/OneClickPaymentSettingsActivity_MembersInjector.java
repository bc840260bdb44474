/*
 * Static helpers used by member injection to hand the metrics reporter and HTTP manager to the
 * activity through its public setters.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.http.HttpManager;

import dagger.MembersInjector;

public abstract class OneClickPaymentSettingsActivity_MembersInjector implements MembersInjector<OneClickPaymentSettingsActivity> {
    public static void injectSetMetricsReporter(OneClickPaymentSettingsActivity activity, IMetricsReporter metricsReporter) {
        activity.setMetricsReporter(metricsReporter);
    }

    public static void injectSetHttpManager(OneClickPaymentSettingsActivity activity, HttpManager httpManager) {
        activity.setHttpManager(httpManager);
    }
}
