/*
 * Builds a GET request for eligible subscription offers against a device proxy URL and sends it
 * through HttpManager. It then maps the JSON reply with a Jackson ObjectMapper into a
 * PresentableGetEligibleOffersResponse. Network and parse failures both surface to the caller as
 * IOException.
 */
package com.amazon.tv.support.subscription;

import android.net.Uri;
import android.util.Log;

import com.amazon.tv.http.HttpManager;
import com.amazon.tv.support.common.AIVServiceHandler;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersRequest;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The {@link CustomerOnboardingServiceHandler} class is responsible for constructing
 * the query parameters for making a call to get eligible
 * offers from the CustomerOnboardingService via the
 * device proxy endpoint.
 */
public class CustomerOnboardingServiceHandler {
    public static final String TAG = "CustomerOnboardingServiceHandler";
    public final HttpManager httpManager;
    public final ObjectMapper objectMapper;
    public final AIVServiceHandler aivServiceHandler;

    public CustomerOnboardingServiceHandler(final HttpManager httpManager,
                                            final ObjectMapper objectMapper,
                                            final AIVServiceHandler aivServiceHandler) {
        this.httpManager = httpManager;
        this.objectMapper = objectMapper;
        this.aivServiceHandler = aivServiceHandler;
    }

    public PresentableGetEligibleOffersResponse getEligibleOffersResponse(final PresentableGetEligibleOffersRequest presentableGetEligibleOffersRequest) throws IOException {
        final String eligibleOffersEndPoint = aivServiceHandler.getDeviceProxyUrl();
        final String eligibleOffersMethodPath = "cdp/acquisition/planOffers/v1/PresentableGetEligibleOffers";
        final String eligibleOffersMethodParams = aivServiceHandler.getDeviceProxyRequestParams();

        // The base, path and proxy parameter strings are joined with no separator added, so each
        // must already carry its own slashes or delimiters. The request fields are then added as
        // encoded query parameters after whatever the joined string holds.
        final Uri.Builder builder = Uri.parse(eligibleOffersEndPoint +
                eligibleOffersMethodPath +
                eligibleOffersMethodParams
        ).buildUpon();
        builder.appendQueryParameter("client", presentableGetEligibleOffersRequest.getClient());
        builder.appendQueryParameter("clientVersion", presentableGetEligibleOffersRequest.getClientVersion());
        builder.appendQueryParameter("primeCampaignId", presentableGetEligibleOffersRequest.getPrimeCampaignId());
        builder.appendQueryParameter("sessionId", presentableGetEligibleOffersRequest.getSessionId());
        builder.appendQueryParameter("requestId", presentableGetEligibleOffersRequest.getRequestId());
        builder.appendQueryParameter("presentationContext", presentableGetEligibleOffersRequest.getPresentationContext());
        builder.appendQueryParameter("requiredBenefits", presentableGetEligibleOffersRequest.getRequiredBenefits());
        // The boolean is sent as the text "true" or "false".
        builder.appendQueryParameter("tieRequiredBenefitsToEveryOffer", String.valueOf(
                presentableGetEligibleOffersRequest.isTieRequiredBenefitsToEveryOffer()));


        String response = httpManager.doGetAndGetResponse(builder.build());
        Log.i(TAG, "GetEligiblePlans returned: " + response);
        // Jackson's parse exceptions extend IOException, so a malformed body also propagates
        // through this method's throws clause.
        return objectMapper.readValue(response, PresentableGetEligibleOffersResponse.class);
    }
}
