package com.amazon.tv.support.subscription;

import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.http.HttpManager;

import dagger.MembersInjector;

/**
 * Static helpers that hand an HttpManager or IMetricsReporter to an OnDeviceSubscriptionActivity
 * through its public setters, one helper per dependency.
 */
public abstract class OnDeviceSubscriptionActivity_MembersInjector implements MembersInjector<OnDeviceSubscriptionActivity> {
    public static void injectSetHttpManager(OnDeviceSubscriptionActivity instance, HttpManager httpManager) {
        instance.setHttpManager(httpManager);
    }

    public static void injectSetMetricsReporter(OnDeviceSubscriptionActivity instance, IMetricsReporter metricsReporter) {
        instance.setMetricsReporter(metricsReporter);
    }

}
