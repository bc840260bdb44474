/*
 * Finishes the purchase flow once CheckConnectionTask reports its result. If the connection
 * failed, it logs a timeout metric and reports failure through the handler's callback. If it
 * connected, it marks the purchase as started and looks up the active profile for the device's
 * default program. It then submits the purchase for the stored offer id and records how long
 * submission took. It reads and writes the AVODPurchaseHandler's package-private fields directly.
 * An AppNotConnectedException from the SDK ends in the same failure callback with no details.
 */
package com.amazon.tv.support.purchase;

import android.util.Log;

import com.amazon.android.amazonprofile.Profile;
import com.amazon.avod.sdk.AppNotConnectedException;
import com.amazon.avod.sdk.purchasing.PurchaseHandler;
import com.amazon.tv.metrics.MetricsReporter;

final class PurchaseConnectionCheckCallback implements CheckConnectionTask.IConnectionCheckFinishedCallback {

    final AVODPurchaseHandler handler;

    final String offerId;

    PurchaseConnectionCheckCallback(AVODPurchaseHandler handler, String offerId) {
        this.handler = handler;
        this.offerId = offerId;
    }

    @Override
    public final void onFinished(PurchaseHandler purchaseHandler, boolean didConnect) {
        if (!didConnect) {
            Log.e(AVODPurchaseHandler.TAG, "AIV Connection timed out");
            com.amazon.tv.metrics.MetricsReporter
                    .logCounterMetric("FireTVAivProxy",
                            handler.mContext,
                            "AivConnectionTimeOut",
                            AVODPurchaseHandler.TAG);
            // Passing null means there are no failure details, as the callback contract allows,
            // and the return keeps the purchase from being attempted.
            handler.mCallback.onPurchaseFailure(null);
            return;
        }

        // On valid connection with AIV
        try {
            // At this point, if we have connected to the AVOD SDK successfully then we can
            // make our purchase request
            handler.mIsPurchaseComplete = false;
            // mIsPurchaseComplete is reset just above, so it stays false if the purchase call
            // throws; it is set true only after that call returns.
            handler.mIsPurchaseStarted = true;

            final long purchaseStartTime = System.currentTimeMillis();

            final Profile profile = handler.mProfileManager
                    .getActiveProfileForProgramId(handler.mProfileManager
                            .getDefaultProgramIdOnDevice());

            // A missing profile is only logged, and the purchase still goes ahead with a null
            // profile id.
            if (profile == null) {
                Log.e(AVODPurchaseHandler.TAG, "User profile is empty");
                com.amazon.tv.metrics.MetricsReporter
                        .logCounterMetric("FireTVAivProxy",
                                handler.mContext,
                                "EmptyAmazonProfile",
                                AVODPurchaseHandler.TAG);
            }

            // Make the purchase
            handler.mAivPurchasing.purchase$47ce2545(offerId,
                    offerId,
                    purchaseHandler,
                    null == profile ? null : profile.getProfileId()
            );

            // Measures only how long the purchase call took to return; the purchase outcome is
            // reported separately through purchaseHandler.
            final long timeToEnqueue = System.currentTimeMillis() - purchaseStartTime;
            handler.mIsPurchaseComplete = true;

            Log.i(AVODPurchaseHandler.TAG,
                    "Purchase request enqueued successfully after " + timeToEnqueue + " msec");
            MetricsReporter
                    .logTimerMetric("FireTVAivProxy", handler.mContext,
                            "PurchaseSubmissionTime", timeToEnqueue,
                            AVODPurchaseHandler.TAG);
        } catch (AppNotConnectedException ex) {
            Log.e(AVODPurchaseHandler.TAG,
                    "Purchase request failed due to failed connection with AVOD");
            MetricsReporter.logCounterMetric("FireTVAivProxy",
                    handler.mContext,
                    "AppNotConnected",
                    AVODPurchaseHandler.TAG);
            handler.mCallback.onPurchaseFailure(null);
        }
    }
}
