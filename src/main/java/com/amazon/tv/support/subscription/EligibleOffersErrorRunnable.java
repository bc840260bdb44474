/*
 * Runs on the UI thread after an eligible-offers failure and reports it through logError, which
 * alerts the view unless the controller is finished.
 */
package com.amazon.tv.support.subscription;

final class EligibleOffersErrorRunnable implements Runnable {
    final EligibleOffersCallback callback;

    EligibleOffersErrorRunnable(final EligibleOffersCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        OnDeviceSubscriptionController.logError(callback.controller, "Error getting eligible offers", null);
    }
}
