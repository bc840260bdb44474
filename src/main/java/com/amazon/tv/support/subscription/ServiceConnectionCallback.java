/*
 * Links binding of the offers service to the offer request. On connect it stamps the connection
 * time used by the response-time timer, then asks the service for the stored benefit type's offers
 * and passes the eligible-offers callback. If binding fails, it posts ServiceNotBoundRunnable to
 * report the error on the UI thread.
 */
package com.amazon.tv.support.subscription;

final class ServiceConnectionCallback implements OfferServiceConnection.GetEligibleServiceConnectionCallback {
    final OnDeviceSubscriptionController controller;
    final String benefitType;
    final GetEligibleOffersService.GetEligibleOfferServiceCallback getEligibleOfferServiceCallback;

    ServiceConnectionCallback(final OnDeviceSubscriptionController controller, final String benefitType, final GetEligibleOffersService.GetEligibleOfferServiceCallback getEligibleOfferServiceCallback) {
        this.controller = controller;
        this.benefitType = benefitType;
        this.getEligibleOfferServiceCallback = getEligibleOfferServiceCallback;
    }

    @Override
    public final void onConnect(final GetEligibleOffersService getEligibleOffersServiceParam) {
        // The time is stamped before the request so that EligibleOffersCallback can time the
        // response.
        controller.mServiceConnectionNanos = System.nanoTime();
        getEligibleOffersServiceParam.getEligibleOffersResponse(benefitType, getEligibleOfferServiceCallback);
    }

    @Override
    public final void onServiceNotBoundError() {
        controller.uiThreadHandler.post(new ServiceNotBoundRunnable(this));
    }
}
