/*
 * Describes a subscribe request as flat public strings: the client and its version, request and
 * session ids, a payment instrument id, the offer token, a campaign id and a ref.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class PresentableSubscribeOfferRequest {

    public String clientVersion;

    public String client;

    public String requestId;

    public String sessionId;

    public String paymentInstrumentId;

    /**
     * Has the same name as PresentableOffer.offerToken.
     */
    public String offerToken;

    public String primeCampaignId;

    public String ref;



    /**
     * Fields print in a different order from the one declared, with client first and clientVersion
     * fourth.
     */
    @Override
    public String toString() {
        return "PresentableSubscribeOfferRequest{" +
                "client='" + client + '\'' +
                ", requestId='" + requestId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", paymentInstrumentId='" + paymentInstrumentId + '\'' +
                ", offerToken='" + offerToken + '\'' +
                ", primeCampaignId='" + primeCampaignId + '\'' +
                ", ref='" + ref + '\''+
                '}';
    }
}
