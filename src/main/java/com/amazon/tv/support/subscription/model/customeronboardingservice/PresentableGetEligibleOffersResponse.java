/*
 * Result of an eligible-offers lookup, with public fields for status, click-stream data,
 * background, payment instrument and the offer list. Jackson fills it, and purchaseProtected is
 * the one flag outside the reply.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO encapsulating Presentable Eligible Offers Response
 */
public class PresentableGetEligibleOffersResponse {

    public PresentableGetEligibleOfferStatus status;

    public ClickStreamMetaData clickStream;

    public ContextualBackground contextualBackground;

    public String paymentInstrumentId;

    /** Not in the service's reply: the offers service sets it from the device's restrictions. */
    public boolean purchaseProtected;

    /**
     * Makes Jackson build an ArrayList and turn each JSON element into a PresentableOffer, rather
     * than choosing the concrete types itself.
     */
    @JsonDeserialize(as=ArrayList.class, contentAs=PresentableOffer.class)
    public List<PresentableOffer> presentableOffers;

    @Override
    public String toString() {
        return "PresentableGetEligibleOffersResponse{" +
                "status=" + status +
                ", clickStream=" + clickStream +
                ", contextualBackground=" + contextualBackground +
                ", paymentInstrumentId='" + paymentInstrumentId + '\'' +
                ", purchaseProtected=" + purchaseProtected +
                ", presentableOffers=" + presentableOffers +
                '}';
    }
}
