/*
 * Runs on the UI thread after PopulateOfferRunnable has filled the ViewModel. Unless the
 * controller is finished, it hands the ViewModel to the view, stamps the display time used by
 * acceptOffer's timer and records latency since loadOffers.
 */
package com.amazon.tv.support.subscription;

import com.amazon.tv.support.metrics.PmetMetrics;

final class UpdateViewRunnable implements Runnable {
    final PopulateOfferRunnable populate;

    UpdateViewRunnable(final PopulateOfferRunnable populate) {
        this.populate = populate;
    }

    @Override
    public final void run() {
        if (!populate.controller.isFinished.get()) {
            populate.controller.view.updateView(populate.controller.viewModel);

            // Record when the offer was displayed
            populate.controller.mOfferDisplayNanos = System.nanoTime();
            // The latency timer is skipped if loadOffers never set its start time.
            if (populate.controller.mGetEligibleOffersNanos != null) {
                populate.controller.mMetricEvent.addTimer("OfferDisplayLatency", PmetMetrics.timeSince(populate.controller.mGetEligibleOffersNanos));
            }
        }
    }
}
