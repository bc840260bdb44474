package com.amazon.tv.support.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.avod.sdk.AivPurchasing;
import com.amazon.avod.sdk.purchasing.OutOfBandNotification;
import com.amazon.avod.sdk.purchasing.PurchaseErrorResponse;
import com.amazon.avod.sdk.purchasing.PurchaseHandler;
import com.amazon.tv.metrics.MetricsReporter;
import com.amazon.tv.support.R;

/**
 * Purchase Handler class to handle Purchase notification from AIV SDK
 */
public class AVODPurchaseHandler implements PurchaseHandler {

    /**
     * Package-visible so the connection-check callback and the dialog listeners log under the same
     * tag.
     */
    static final String TAG = AVODPurchaseHandler.class.getSimpleName();

    /**
     * Whether the purchase request has been enqueued with the AIV SDK.
     */
    boolean mIsPurchaseComplete = false;

    /**
     * Purchase handler callback class
     */

    public interface IAVODPurchaseCallback {

        /**
         * Called after the purchase part of the one click flow has been completed successfully.
         */
        void onPurchaseSuccess();

        /**
         * Called after the purchase part of the one click flow has failed.
         *
         * @param responseError Contains the failure details triggered by the AVOD SDK or
         *                      {@code null} if there is no failure details.
         */
        void onPurchaseFailure(PurchaseErrorResponse responseError);

        /**
         * Called when the user cancels the purchase confirmation dialog.  This usually happens
         * during the multi-factor authentication flow.
         */
        void onPurchaseCancelled();

    }

    /**
     * Avod SDK instance
     */
    final AivPurchasing mAivPurchasing;

    /**
     * App context
     */
    final Context mContext;

    /**
     * Profile manager
     */
    final AmazonProfileManager mProfileManager;

    /**
     * See {@link #clearTimedAlert()}.
     */
    private Runnable mRunnable = null;

    /**
     * Callback to respond to Purchase notification from AVOD SDK
     */
    final IAVODPurchaseCallback mCallback;

    /**
     * Provides the context from which alert dialogs can be spawned
     */
    private final Context mActivityContext;

    /**
     * Whether a purchase request has been started.
     */
    boolean mIsPurchaseStarted = false;

    /**
     * Created without a looper, so it binds to the constructing thread's looper. Delayed re-shows
     * of the dialog run on that thread.
     */
    final Handler mHandler = new Handler();

    CheckConnectionTask mCheckConnectionTask = null;

    /**
     * Constructor
     *
     * @param aivPurchasing       AVOD SDK instance
     * @param context         Context
     * @param profileManager  Profilemanager instance
     * @param callback        Callback to notify status of purchase
     * @param activityContext The activity context which is used to create the dialog
     */
    public AVODPurchaseHandler(AivPurchasing aivPurchasing, Context context,
                               AmazonProfileManager profileManager,
                               Context activityContext,
                               IAVODPurchaseCallback callback) {
        // All fields are assigned before connect(), so the failure path below can already use
        // mContext and mCallback.
        mAivPurchasing = aivPurchasing;
        mContext = context;
        mProfileManager = profileManager;
        mCallback = callback;
        mActivityContext = activityContext;

        // Attempt to connect to AIV SDK
        if (!mAivPurchasing.connect()) {
            Log.w(TAG, "Could not establish connection to the purchasing SDK");
            MetricsReporter.logCounterMetric("FireTVAivProxy", mContext,
                    "AivConnectionError", TAG);
            // Failure is reported with null details from inside the constructor, before the caller
            // has a reference to this handler.
            mCallback.onPurchaseFailure(null);
        }
    }

    @Override
    public final void handleOutOfBandNotification(
            final OutOfBandNotification outOfBandNotification) {

        Log.i(TAG, "Received out of band notification from AVOD: " + outOfBandNotification
                .toString());

        // Dialogs need the activity context; strings still come from mContext.
        final Context activityContext = mActivityContext;
        // Kept in mRunnable so clearTimedAlert() can remove a queued re-show. Each new
        // notification replaces the previous task.
        mRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        // Show nothing once clearTimedAlert() or a newer notification replaced
                        // this task.
                        if (mRunnable != this) {
                            return;
                        }
                        // Not cancelable, so the back key cannot dismiss it; only the two buttons
                        // close the dialog.
                        new AlertDialog.Builder(activityContext)
                                .setTitle(outOfBandNotification.getTitle())
                                .setMessage(outOfBandNotification.getMessage())
                                .setCancelable(false)
                                .setNegativeButton(mContext.getString(R.string.complete_later),
                                        new OutOfBandAlertNegativeButtonClickListener(mContext,
                                                mCallback))
                                .setPositiveButton(mContext.getString(R.string.completed),
                                        new OutOfBandAlertPositiveButtonClickListener(this,
                                                mContext,
                                                mHandler))
                                .create().show();
                    }
                };

        // The first showing runs synchronously on the calling thread, so notifications must arrive
        // on a thread that can show dialogs.
        mRunnable.run();
    }

    @Override
    public final void handleSuccess() {
        Log.i(TAG, "Received purchase success response from AVOD");

        // Removes only a queued re-show; a dialog already on screen is not dismissed here.
        clearTimedAlert();

        mCallback.onPurchaseSuccess();
    }

    @Override
    public final void handleFailure(PurchaseErrorResponse purchaseErrorResponse) {
        Log.i(TAG,
                "Received purchase failure response from AVOD: " + purchaseErrorResponse
                        .toString());

        // Same as on success: stop any queued re-show before reporting the outcome.
        clearTimedAlert();

        mCallback.onPurchaseFailure(purchaseErrorResponse);
    }

    /**
     * Helper function to clear the MFA dialog which appears while the user is completing the
     * multi-factor flow on a secondary device.
     */
    final void clearTimedAlert() {
        // After the first call mRunnable is null, so repeated calls do nothing.
        if (mRunnable != null) {
            // Removal matches by identity, so it cancels only a posted task that is still the
            // current mRunnable.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * After the user presses "Completed" on the MFA dialog, the alert is shown again some time
     * later.
     */
    static final class OutOfBandAlertPositiveButtonClickListener implements
            DialogInterface.OnClickListener {
        /**
         * See {@link #onClick(DialogInterface, int)}.
         */
        private final Runnable mRunnableToEnqueue;

        private final Context mContext;

        private final Handler mHandler;

        /**
         * Constructor.
         *
         * @param runnableToEnqueue The task that should be enqueued if the user
         *                          completes their MFA.
         * @param context           The context used for metrics.
         * @param handler           A handler for managing enqueueing and dequeueing posted tasks.
         */
        OutOfBandAlertPositiveButtonClickListener(Runnable runnableToEnqueue,
                                                  Context context,
                                                  Handler handler) {
            mRunnableToEnqueue = runnableToEnqueue;
            mContext = context;
            mHandler = handler;
        }

        /**
         * Enqueue the task (in 10 seconds) and dismiss the alert dialog.
         */
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            MetricsReporter.logCounterMetric("FireTVAivProxy", mContext,
                    "PurchaseMFADone",
                    TAG);

            dialog.cancel();

            // The dialog reappears after 10,000 ms, that is ten seconds, unless clearTimedAlert()
            // removes this task first.
            mHandler.postDelayed(mRunnableToEnqueue, 10_000);
        }
    }

    /**
     * The default behavior for our MFA dialogs are that the user has chosen to not complete their
     * purchase for some reason.
     */
    static final class OutOfBandAlertNegativeButtonClickListener implements
            DialogInterface.OnClickListener {
        private final IAVODPurchaseCallback mCallback;

        private final Context mContext;

        /**
         * Constructor.
         *
         * @param context  The context used for metrics.
         * @param callback The callback that calls {@code onPurchaseCancelled}.
         */
        OutOfBandAlertNegativeButtonClickListener(Context context,
                                                  IAVODPurchaseCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        /**
         * Dismiss the alert dialog and notify the caller that the purchase attempt was cancelled.
         */
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            MetricsReporter.logCounterMetric("FireTVAivProxy", mContext,
                    "PurchaseMFANotNow",
                    TAG);

            dialog.cancel();

            // No re-show is queued from this path, so cancelling the dialog ends the MFA prompt
            // loop.
            mCallback.onPurchaseCancelled();
        }
    }

}
