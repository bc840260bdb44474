/*
 * Handles a broadcast whose data URI names a benefitTypeId by binding to the application's offer
 * service and, once connected, requesting that benefit's eligible offers. The reply goes to a
 * callback that only logs, so any lasting effect of the request stays inside the service. A
 * missing or empty id, or a failed bind, ends in a log line only.
 */
package com.amazon.tv.support.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.support.application.FireTvAIVApplication;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom receiver to prefetch eligible offers for OnDeviceAIV.
 * The eligible offers service is bound to send a pre caching request for the
 * benefit type id given in the intent data.
 */
public class OnDeviceSubscriptionPreloadReceiver extends BroadcastReceiver {

    public static final String TAG = OnDeviceSubscriptionPreloadReceiver.class.getSimpleName();
    /**
     * Shared by every request from this receiver; both outcomes are only logged and the response
     * is dropped.
     */
    public GetEligibleOffersService.GetEligibleOfferServiceCallback noOpCallback = new GetEligibleOffersService.GetEligibleOfferServiceCallback() {

        @Override
        public void onError() {
            Log.i(TAG, "Error caching eligible offers");
        }

        @Override
        public void onSuccess(PresentableGetEligibleOffersResponse response, String benefitId) {
            Log.i(TAG, "Successfully cached eligible offers for benefit: " + benefitId);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rejects a null data URI and a benefitTypeId that is null or empty. For example,
        // "?benefitTypeId=" gives "" and lands in the warning branch.
        if(intent.getData() != null && !StringUtils.isEmpty(intent.getData().getQueryParameter("benefitTypeId"))) {
            final String benefitId = intent.getData().getQueryParameter("benefitTypeId");
            ((FireTvAIVApplication)context.getApplicationContext())
                    .getOfferService().getEligibleOffersService(new OfferServiceConnection.GetEligibleServiceConnectionCallback() {
                @Override
                public void onConnect(GetEligibleOffersService eligibleOffersService) {
                    // benefitId is final so the anonymous connection callback can capture it after
                    // onReceive returns.
                    eligibleOffersService.getEligibleOffersResponse(benefitId, noOpCallback);
                }

                @Override
                public void onServiceNotBoundError() {
                    Log.e(TAG, "Pre caching failed");
                }
            });
        } else {
            Log.w(TAG, "Malformed intent for caching eligible offers");
        }

    }
}
