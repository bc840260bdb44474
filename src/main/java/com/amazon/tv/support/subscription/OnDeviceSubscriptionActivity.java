/*
 * Runs the offer screen for one benefit: onCreate receives its HTTP manager and metrics reporter
 * through injection, builds an OnDeviceSubscriptionController with this activity as its view, and
 * asks it to load offers for the benefit id in the launch URI. The controller answers through the
 * View methods. updateView swaps in a fragment for the plans, successfulSignup closes with
 * RESULT_OK, and errorLoading shows a blocking dialog. onDestroy passes the end of the activity's
 * life on to the controller through finish.
 */
package com.amazon.tv.support.subscription;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.metrics.SessionIdManagerProvider;
import com.amazon.tv.support.R;
import com.amazon.tv.support.application.FireTvAIVApplication;
import com.amazon.tv.support.common.AIVServiceHandler;
import com.amazon.tv.support.common.ObjectMapperFactory;
import com.amazon.tv.support.common.UrlToBitmapAdapter;
import com.amazon.tv.support.metrics.PmetMetrics;
import com.amazon.tv.support.metrics.clickstream.DataCollectionServiceHandler;
import com.amazon.tv.util.ResourceMgr;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.android.AndroidInjection;

/**
 * The on-device subscription screen: shows the offer(s) of a benefit and subscribes on Accept.
 * Intent data: {@code ?benefitTypeId=ID&ref=REF_MARKER}. Ends with RESULT_OK after a successful
 * sign-up, else with RESULT_CANCELED.
 */
public class OnDeviceSubscriptionActivity extends AppCompatActivity implements OnDeviceSubscriptionController.View {
    /**
     * Accept clicks only forward to the controller, which decides what happens next.
     */
    public View.OnClickListener acceptOfferHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mController.acceptOffer();
        }
    };
    /**
     * Closes the screen without calling setResult, so the caller gets the default RESULT_CANCELED.
     */
    public View.OnClickListener moreWaysToSubscribeHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    HttpManager mHttpManager;
    IMetricsReporter mMetricsReporter;
    OnDeviceSubscriptionController mController;

    /**
     * Called by OnDeviceSubscriptionActivity_MembersInjector.injectSetHttpManager; the manager
     * must be set before onCreate builds the service handlers.
     */
    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    public void setMetricsReporter(IMetricsReporter metricsReporter) {
        mMetricsReporter = metricsReporter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate and before the controller is built, because both
        // handlers receive mHttpManager at construction; if it ran later they would hold null.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_device_subscription);
        final ObjectMapper objectMapper = ObjectMapperFactory.getDefaultObjectMapperInstance();
        final AIVServiceHandler aivServiceHandler = new AIVServiceHandler(objectMapper, ResourceMgr.getInstance(getApplicationContext()));
        final Uri data = getIntent().getData();
        // A launch with no data URI passes null for both the ref marker and, in loadOffers, the
        // benefit id.
        mController = new OnDeviceSubscriptionController(this, data == null ? null : data.getQueryParameter("ref"),
                new CustomerOnboardingServiceHandler(mHttpManager, objectMapper, aivServiceHandler),
                new DataCollectionServiceHandler(mHttpManager, objectMapper, aivServiceHandler),
                AsyncTaskManager.getExecutor(TaskType.LONG_LIVED), new Handler(Looper.getMainLooper()),
                SessionIdManagerProvider.getInstance(), new UrlToBitmapAdapter(), new PmetMetrics(this),
                ((FireTvAIVApplication) getApplication()).getOfferService());
        mController.loadOffers(data == null ? null : data.getQueryParameter("benefitTypeId"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.finish();
    }

    /** One plan: the single-offer fragment, two: the dual-offer fragment. */
    @Override
    public void updateView(OnDeviceSubscriptionController.ViewModel viewModel) {
        // Only a list of exactly one plan gets the single-offer fragment; any other size, such as
        // 0 or 3, gets the dual-offer fragment.
        final Fragment fragment = viewModel.plans.size() == 1
                ? new SingleOfferSubscriptionFragment() : new DualOfferSubscriptionFragment();
        final Bundle args = new Bundle();
        args.putParcelable("ViewModel", viewModel);
        fragment.setArguments(args);
        // replace swaps out the previous fragment instead of stacking it. commitAllowingStateLoss
        // lets an update that arrives after the state is saved go through where commit would
        // throw.
        getFragmentManager().beginTransaction().replace(R.id.on_device_subscription_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void successfulSignup() {
        setResult(RESULT_OK);
        finish();
    }

    /** The error state: a dialog whose one button ends the screen. May be called off the UI thread. */
    @Override
    public void errorLoading() {
        // runOnUiThread runs the dialog code on the main thread, right away if already there,
        // since the controller may report errors from a worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so Back can't dismiss it; the only way out is the button, which
                // finishes with the default RESULT_CANCELED.
                new AlertDialog.Builder(OnDeviceSubscriptionActivity.this)
                        .setTitle(R.string.attention_title)
                        .setMessage(R.string.loading_activity_error_no_retry)
                        .setCancelable(false)
                        .setNeutralButton(R.string.error_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
