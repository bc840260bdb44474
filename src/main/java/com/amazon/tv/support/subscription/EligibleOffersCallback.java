/*
 * Receives the eligible-offers result for one benefit type and routes it. A success status adds
 * success metrics, marks the controller as having loaded data and hands the response to
 * PopulateOfferRunnable on the background executor. Any other status, or a call to onError, adds
 * failure counters and posts EligibleOffersErrorRunnable to the UI thread. A null response or
 * status goes straight to the controller's logError instead. The controller's
 * hasAttemptedToLoadData flag is shared state that lets one controller accept only one successful
 * response.
 */
package com.amazon.tv.support.subscription;

import android.util.Log;

import com.amazon.tv.support.metrics.PmetMetrics;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;

import org.apache.commons.lang3.StringUtils;

final class EligibleOffersCallback implements GetEligibleOffersService.GetEligibleOfferServiceCallback {
    final OnDeviceSubscriptionController controller;
    final String benefitType;

    EligibleOffersCallback(final OnDeviceSubscriptionController controller, final String benefitType) {
        this.controller = controller;
        this.benefitType = benefitType;
    }

    @Override
    public final void onSuccess(final PresentableGetEligibleOffersResponse response, final String ref) {
        // A null response or status skips every counter and reports the error at once, on
        // whichever thread delivered the result.
        if (response == null || response.status == null) {
            OnDeviceSubscriptionController.logError(controller, "Malformed null response", null);
        } else if (StringUtils.equalsIgnoreCase("success", response.status.status)) {
            controller.mMetricEvent.incrementCounter("EligibleOfferServiceSuccess", 1);
            controller.mMetricEvent.incrementCounter("EligibleOfferServiceSuccess_benefit:" + benefitType, 1);
            // The response-time timer is added only after ServiceConnectionCallback.onConnect has
            // stamped the connection time.
            if (controller.mServiceConnectionNanos != null) {
                controller.mMetricEvent.addTimer("EligibleOfferResponseTime", PmetMetrics.timeSince(controller.mServiceConnectionNanos));
            }
            // The flag is checked before it is set, so a second successful response throws here
            // instead of queueing a second populate run that would add the plans again.
            if (controller.hasAttemptedToLoadData.get()) {
                // Offers should only be fetched once.
                // Don't allow the data to populate the arraylist with duplicates.
                Log.e(OnDeviceSubscriptionController.TAG, "Multiple calls to get eligible offers when there should only have been one");
                throw new RuntimeException("Trying to get eligible offers multiple times.");
            }
            controller.hasAttemptedToLoadData.set(true);
            // Parsing and bitmap loading run on asyncTaskExecutor rather than on the thread that
            // delivered the result.
            controller.asyncTaskExecutor.execute(new PopulateOfferRunnable(controller, response));
        } else {
            Log.e(OnDeviceSubscriptionController.TAG, "Server did not return success " + response.status.toString());
            // The per-error-code counter is added here, and onError then adds the general and
            // per-benefit failure counters as well.
            controller.mMetricEvent.addCounter("EligibleOfferServiceFailure_code:" + response.status.errorCode, 1);
            onError();
        }
    }

    @Override
    public final void onError() {
        // Incrementing by zero touches the success counter without changing its value.
        controller.mMetricEvent.incrementCounter("EligibleOfferServiceSuccess", 0);
        controller.mMetricEvent.incrementCounter("EligibleOfferServiceFailure", 1);
        controller.mMetricEvent.incrementCounter("EligibleOfferServiceFailure_benefit:" + benefitType, 1);
        // The report is posted to the UI thread because logError may call the view's errorLoading.
        controller.uiThreadHandler.post(new EligibleOffersErrorRunnable(this));
    }
}
