/*
 * Runs the screen where the user picks a default payment instrument for one-click purchases.
 * onCreate builds an OneClickView and a controller, shows a loading fragment and asks the
 * controller to load instruments. The controller replies through OneClickView, which either swaps
 * in the options fragment or shows an error dialog. A pick opens a processing dialog and goes to
 * the controller. The controller's success or failure callback closes that dialog and shows a
 * dialog whose button finishes the activity. Counter metrics and clickstream entries are recorded
 * along the way, and the clickstream is sent on a background executor.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.http.HttpManager;
import com.amazon.tv.support.R;
import com.amazon.tv.support.common.AIVServiceHandler;
import com.amazon.tv.support.common.MetricReportThreadHandler;
import com.amazon.tv.support.common.ObjectMapperFactory;
import com.amazon.tv.support.common.RetryStrategyFactory;
import com.amazon.tv.support.common.RetryingCallable;
import com.amazon.tv.support.common.exceptions.ClickstreamValidationException;
import com.amazon.tv.support.common.fragment.LoadingFragment;
import com.amazon.tv.support.metrics.MinervaMetrics$FireTvAivProxyOneClickFixUp;
import com.amazon.tv.support.metrics.clickstream.DataCollectionServiceHandler;
import com.amazon.tv.support.metrics.clickstream.model.ClickStreamRequest;
import com.amazon.tv.support.metrics.clickstream.model.Entry;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.Utils;

import dagger.android.AndroidInjection;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Displays an activity allowing a user to choose a default payment instrument for 1-click purchases.
 */
public class OneClickPaymentSettingsActivity extends AppCompatActivity implements OneClickPaymentSettingsController.IOneClickLoadPaymentSettingsCallback {
    public static final String TAG = Utils.safeTag(OneClickPaymentSettingsActivity.class.getSimpleName());

    /**
     * Set through setMetricsReporter by the member injector, which runs inside
     * AndroidInjection.inject at the start of onCreate.
     */
    public IMetricsReporter mMetricsReporter;
    public OneClickView mOneClickView;

    /**
     * Injected the same way as the metrics reporter; onCreate passes it to both the controller and
     * the clickstream handler.
     */
    public HttpManager mHttpManager;

    public OneClickPaymentSettingsController mController;
    public DataCollectionServiceHandler mDataCollectionServiceHandler;
    /**
     * Wall-clock time taken in onCreate; every clickstream entry sends it as ue, while ld carries
     * the time of the event itself.
     */
    public long mActivityStartTimeStamp;

    public IMetricsReporter getMetricsReporter() {
        return mMetricsReporter;
    }


    public OneClickView getOneClickView() {
        return mOneClickView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the view, the controller and the clickstream handler built below capture
        // mMetricsReporter and mHttpManager, which would still be null if injection ran later.
        AndroidInjection.inject(this);
        mActivityStartTimeStamp = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_click_payment_settings_activity);

        mOneClickView = new OneClickView(this, mMetricsReporter);

        // The extras carry optional title and message strings for the exit-error dialog shown when
        // no instruments come back; when they are empty, the controller uses default strings
        // instead.
        mController = new OneClickPaymentSettingsController(mOneClickView, this, this, getIntent().getExtras(), mHttpManager);

        // Builds the handler chain that reportClickStream uses to send entries.
        AIVServiceHandler aivServiceHandler = new AIVServiceHandler(ObjectMapperFactory.getDefaultObjectMapperInstance(), ResourceMgr.getInstance(getApplicationContext()));
        mDataCollectionServiceHandler = new DataCollectionServiceHandler(mHttpManager, ObjectMapperFactory.getDefaultObjectMapperInstance(), aivServiceHandler);

        // Load a loading fragment while the payment instruments load.
        final LoadingFragment loadingFragment = new LoadingFragment();
        // replaceFragment runs the transaction at once, so the loading fragment is on screen
        // before the load request starts.
        mOneClickView.replaceFragment(loadingFragment);

        // Returns at once; the outcome reaches mOneClickView later through onUpdateView,
        // displayExitError or onErrorLoading, or reaches this activity through
        // onLoadingPaymentInstrumentsFailed.
        mController.loadPaymentSelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the controller to cancel the data adapter's outstanding work once the activity is
        // torn down.
        mController.finish();
    }

    @Override
    public void onLoadingPaymentInstrumentsFailed() {
        // Finish with a result code indicating payment instruments didnt load
        // If the host was listening on receving a result, they can then correctly handle
        // the absence of valid payment instruments
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Builds a request with a single entry whose page type and subpage type are fixed, with the
     * hit type and action given by the caller. The work runs on the LONG_LIVED executor, so the
     * caller's thread never waits on the network. RetryingCallable repeats recordMetrics under the
     * retry strategy built for this service. Any exception that still escapes is only logged, so a
     * failed report never changes what the screen does.
     */
    public void reportClickStream(final String hitType, final String action, final long ld) {
        final ClickStreamRequest request = new ClickStreamRequest();
        final Entry entry = new Entry();
        entry.setPageType("KTBDetail");
        entry.setSubPageType("OneClickFixup");
        entry.setHitType(hitType);
        entry.setUe(mActivityStartTimeStamp);
        entry.setLd(ld);
        entry.setAction(action);
        request.setEntryList(Collections.singletonList(entry));
        AsyncTaskManager.getExecutor(TaskType.LONG_LIVED).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RetryingCallable.retryingCall(new Callable<Void>() {
                        @Override
                        public Void call() {
                            mDataCollectionServiceHandler.recordMetrics(request);
                            return null;
                        }
                    },
                            RetryStrategyFactory.buildDCSRetryStrategy(),
                            Arrays.asList(ClickstreamValidationException.class,
                                    IOException.class));
                } catch (Exception e) {
                    // Logged at info and dropped on purpose; clickstream reporting is best effort.
                    Log.i(TAG, "Unable to log clickstream via DCS", e);
                }
            }
        });
    }

    /**
     * Views for displaying OneClickPaymentOptions.
     */
    public static class OneClickView implements OneClickPaymentSettingsController.IOneClickPaymentSettingsControllerView {
        public OneClickPaymentSettingsActivity mActivity;
        public FragmentManager mFragmentManager;
        public IMetricsReporter mMetricsReporter;
        /**
         * Created only in onPaymentSelected; onPaymentSelectedSuccess and onErrorLoading cancel it
         * before opening their own dialogs.
         */
        public AlertDialog mProcessingDialog;

        public OneClickView(OneClickPaymentSettingsActivity activity, IMetricsReporter metricsReporter) {
            mActivity = activity;
            mFragmentManager = activity.getSupportFragmentManager();
            mMetricsReporter = metricsReporter;
        }

        /**
         * Updates the screen to display the 1-Click settings options.
         * @param viewModel the view model for the options.
         */
        @Override
        public void onUpdateView(OneClickPaymentSettingsController.ViewModel viewModel) {
            // if activity is in the midst of finishing up, do nothing
            if (mActivity.isFinishing()) {
                // Avoids committing a fragment transaction into an activity that is already
                // finishing.
                return;
            }

            // otherwise launch options fragment
            final OneClickPaymentOptionsFragment oneClickPaymentOptionsFragment = new OneClickPaymentOptionsFragment();
            final Bundle oneClickPaymentOptionsArgs = new Bundle();
            // ViewModel is Parcelable, so it can travel in the fragment's argument bundle under
            // the key ViewModel.
            oneClickPaymentOptionsArgs.putParcelable("ViewModel", viewModel);
            oneClickPaymentOptionsFragment.setArguments(oneClickPaymentOptionsArgs);

            replaceFragment(oneClickPaymentOptionsFragment);

            // Counts each time the options list is actually shown, which is after the finishing
            // check above.
            MetricReportThreadHandler.recordCounterMetric(mMetricsReporter, MinervaMetrics$FireTvAivProxyOneClickFixUp.ONE_CLICK_FIXUP_SHOWN);

            // Page hit for the options screen; ld is the moment the view was shown, and ue is the
            // activity start time.
            mActivity.reportClickStream(Entry.HIT_TYPE.PAGE_HIT.toString(),
                    Entry.ACTION.PURCHASE.toString(),
                    System.currentTimeMillis());
        }

        @Override
        public void onPaymentSelected(OneClickPaymentInstrument instrumentSelected) {
            // do nothing if activity on the way to death
            if (mActivity.isFinishing()) {
                return;
            }

            // Counted only when the activity is not finishing, in the same way as the shown
            // metric.
            MetricReportThreadHandler.recordCounterMetric(mMetricsReporter, MinervaMetrics$FireTvAivProxyOneClickFixUp.ONE_CLICK_FIXUP_PAYMENT_SELECTED);

            // Page touch for the selection, stamped with the time of the touch.
            mActivity.reportClickStream(Entry.HIT_TYPE.PAGE_TOUCH.toString(),
                    Entry.ACTION.ONE_CLICK_PAYMENT_SELECTED.toString(),
                    System.currentTimeMillis());

            // otherwise, start the processing dialog..
            mProcessingDialog = createAlertDialogOnPaymentSelected();
            // The dialog has no buttons and cannot be cancelled, so the user cannot close it; only
            // the controller's success or error callback closes it.
            mProcessingDialog.show();

            // ask the controller to process the update to the user's settings
            mActivity.mController.onPaymentSelected(instrumentSelected);
        }

        /**
         * Notifies the activity of payment settings update success.
         */
        @Override
        public void onPaymentSelectedSuccess(OneClickPaymentInstrument instrumentSelected) {
            MetricReportThreadHandler.recordCounterMetric(mMetricsReporter, MinervaMetrics$FireTvAivProxyOneClickFixUp.ONE_CLICK_FIXUP_SUCCESS);
            mProcessingDialog.cancel();
            // The success message is built from the instrument's name, description and expiration
            // date, filled into the string resource in that order.
            createAlertDialogOnPaymentSelectedSuccess(mActivity.getResources().getString(R.string.one_click_payment_settings_success_message, instrumentSelected.getName(), instrumentSelected.getDescription(), instrumentSelected.getExpirationDate())).show();
        }

        /**
         * Replaces the currently displayed fragment with a new fragment.
         */
        public final void replaceFragment(Fragment fragment) {
            // use transaction to swap fragment out
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // The fragment is tagged with its simple class name and placed in the single container
            // of the activity layout, so each call replaces whichever fragment was shown before.
            transaction.replace(R.id.one_click_payment_settings_container, fragment, fragment.getClass().getSimpleName());
            // your transaction is committed here (asynchronously)
            transaction.commitAllowingStateLoss();
            // you can force the above transaction to be run in a synchronous manner using the below method
            mFragmentManager.executePendingTransactions();
        }

        /**
         * Displays an alert dialog that should finish the view upon receiving a user ack.
         */
        @Override
        public void displayExitError(String title, String message) {
            // This dialog cannot be cancelled, so OK is the only way out. Its handler finishes
            // without calling setResult, which leaves Android's default RESULT_CANCELED for a
            // caller waiting on a result.
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(mActivity.getString(R.string.error_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            mActivity.finish();
                        }
                    })
                    .create()
                    .show();
        }

        @Override
        public void onErrorLoading() {
            // One failure counter covers both a failed load and a failed update, since the
            // controller routes both here.
            MetricReportThreadHandler.recordCounterMetric(mMetricsReporter, MinervaMetrics$FireTvAivProxyOneClickFixUp.ONE_CLICK_FIXUP_FAILURE);
            mProcessingDialog.cancel();
            createAlertDialogOnErrorLoading().show();
        }

        public AlertDialog createAlertDialogOnErrorLoading() {
            // The error message embeds the support website address taken from ResourceMgr.
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.one_click_payment_settings_error_title)
                    .setMessage(mActivity.getResources().getString(R.string.one_click_payment_settings_error_message, ResourceMgr.getInstance(mActivity).getString(ResourceMgr.Resource.URI_SUPPORT_WEBSITE)))
                    .setCancelable(false)
                    .setNeutralButton(mActivity.getString(R.string.error_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            mActivity.finish();
                        }
                    })
                    .create();
        }

        public AlertDialog createAlertDialogOnPaymentSelected() {
            // This dialog has no buttons and cannot be cancelled, so the user cannot dismiss it.
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.one_click_payment_settings_processing_title)
                    .setMessage(new String())
                    .setCancelable(false)
                    .create();
        }


        public AlertDialog createAlertDialogOnPaymentSelectedSuccess(String message) {
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.one_click_payment_settings_success_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(mActivity.getString(R.string.one_click_set_successful_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // This is the only place that sets RESULT_OK, so the caller sees
                            // success only after the user acknowledges the success dialog.
                            mActivity.setResultCode(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                    })
                    .create();
        }

    }

    // Helper methods

    /**
     * Sets the metrics reporter used by this {@link Activity}.
     *
     * @param metricsReporter Metrics reporter
     */
    public void setMetricsReporter(final IMetricsReporter metricsReporter) {
        // Called by the member injector during AndroidInjection.inject.
        this.mMetricsReporter = metricsReporter;
    }

    /**
     * Sets the HttpManager used by this Activity to make HTTP calls.
     */
    public void setHttpManager(final HttpManager httpManager) {
        this.mHttpManager = httpManager;
    }

    /**
     * Sets the result code for this <code>OneClickPaymentSettingsActivity</code>.
     */
    public void setResultCode(final int resultCode) {
        // Attaches an empty Intent, so the caller receives a non-null data Intent together with
        // the code.
        setResult(resultCode, new Intent());
    }
}
