package com.amazon.tv.support.subscription;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.http.HttpManager;

/**
 * The on-device subscription screen: shows the offer(s) of a benefit and subscribes on Accept.
 */
public class OnDeviceSubscriptionActivity extends AppCompatActivity {
    public View.OnClickListener acceptOfferHandler;
    public View.OnClickListener moreWaysToSubscribeHandler;
    HttpManager mHttpManager;
    IMetricsReporter mMetricsReporter;

    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    public void setMetricsReporter(IMetricsReporter metricsReporter) {
        mMetricsReporter = metricsReporter;
    }

    public void errorLoading() {
        finish();
    }
}
