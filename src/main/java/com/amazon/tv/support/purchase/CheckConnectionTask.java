package com.amazon.tv.support.purchase;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.avod.sdk.AivPurchasing;
import com.amazon.avod.sdk.purchasing.PurchaseHandler;
import com.amazon.tv.metrics.MetricsReporter;
import com.amazon.tv.util.Utils;

/**
 * This class asynchronously calls {@link AivPurchasing#isConnected()} every 50ms for up to ten
 * seconds. This is done to ensure, before a purchase request is made, that the AIV service
 * connection has had enough time to instantiate.
 */
public class CheckConnectionTask extends AsyncTask<Object, Object, Boolean> {

    /**
     * TAG
     */
    private static final String TAG = Utils.safeTag(CheckConnectionTask.class.getSimpleName());

    /**
     * Callback upon completion of {@link #onPostExecute(Boolean)}
     */
    public interface IConnectionCheckFinishedCallback {

        /**
         * Callback called when the connection check has finished
         *
         * @param purchaseHandler The purchase handler with which the {@link AivPurchasing} object
         *                        was instantiated with
         * @param isConnected     Denotes the result of the {@link CheckConnectionTask} execution
         */
        void onFinished(PurchaseHandler purchaseHandler, boolean isConnected);
    }

    /**
     * The callback called by {@link #onPostExecute(Boolean)}
     */
    private final IConnectionCheckFinishedCallback mCallback;

    /**
     * The {@link AivPurchasing} instance from the AIV SDK
     */
    private final AivPurchasing mAivPurchasing;

    /**
     * The {@link PurchaseHandler} instance denoting the
     * {@link PurchaseHandler#handleSuccess()} calls to be sent back to the App from the AIV SDK
     */
    private final PurchaseHandler mPurchaseHandler;

    /**
     * The application context
     */
    private final Context mContext;

    /**
     * Constructs a {@link CheckConnectionTask} object
     *
     * @param aivPurchasing   The {@link AivPurchasing} instance from the AIV SDK
     * @param callback        The {@link IConnectionCheckFinishedCallback} callback called by
     *                        {@link #onPostExecute(Boolean)}
     * @param purchaseHandler The {@link PurchaseHandler} instance denoting the
     *                        {@link PurchaseHandler#handleSuccess()} calls to be sent back to the
     *                        App from the AIV SDK
     * @param context         The application context
     */
    public CheckConnectionTask(AivPurchasing aivPurchasing, IConnectionCheckFinishedCallback
        callback, PurchaseHandler purchaseHandler, Context context) {

        mAivPurchasing = aivPurchasing;
        mCallback = callback;
        mPurchaseHandler = purchaseHandler;
        mContext = context;

    }

    /**
     * Runs the connection check on a background thread
     *
     * @see AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Boolean doInBackground(Object... objects) {

        // One wall-clock start serves both the ten-second deadline and the reported connection
        // time.
        final long startTime = System.currentTimeMillis();
        // The loop exits on cancel, on connect, or once elapsed time exceeds 10,000 ms. Because
        // the check is <=, a check at exactly 10,000 ms still sleeps once more, so the wait can
        // reach about 10,050 ms.
        long currentTime = System.currentTimeMillis();

        // Check whether AIV is connected.  If not, sleep for 50ms, and try again, repeating for up
        // to ten seconds (at max).

        while (!isCancelled() && !mAivPurchasing.isConnected() && ((currentTime - startTime)
            <= 10000L)) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // Interruption, for example from cancel(true), ends the check as not connected. A
                // cancelled task gets onCancelled instead of onPostExecute.
                return false;
            }
            currentTime = System.currentTimeMillis();
        }

        // Checked again after the loop, so a connection made during the final sleep still counts
        // as success.
        boolean connected = mAivPurchasing.isConnected();
        if (connected) {
            final long connectionTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, "Connection took " + connectionTime + " msec");
            // The time metric is logged only on success; a timeout reaches the callback as false.
            MetricsReporter.logTimerMetric("FireTVAivProxyOneClickFixup", mContext,
                "AivConnectionTime", connectionTime, TAG);
        }

        return connected;
    }

    /**
     * Runs on the UI thread after {@link #doInBackground(Object...)} completes.
     *
     * @param isConnected The valid connection between the App and the {@link AivPurchasing}
     */
    @Override
    protected void onPostExecute(Boolean isConnected) {
        // Invoke consumer callback
        mCallback.onFinished(mPurchaseHandler, isConnected);
    }
}
