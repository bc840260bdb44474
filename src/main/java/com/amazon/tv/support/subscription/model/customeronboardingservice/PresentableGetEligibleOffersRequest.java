/*
 * Mutable holder for the parameters of an eligible-offers request. The fields are public and also
 * have getters and setters, so code may read and write either way, and both touch the same state.
 * toString prints every field with its name.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

/**
 * POJO encapsulating Presentable Get Eligible Offers request parameters
 */
public class PresentableGetEligibleOffersRequest {
    /**
     * Public fields: direct assignment bypasses the setters below, which do nothing more than
     * assign.
     */
    public String client;
    public String primeCampaignId;
    public String sessionId;
    public String requestId;
    public String clientVersion;
    /**
     * A single string, not a list; any joining of several benefits is up to the caller.
     */
    public String requiredBenefits;
    /**
     * Defaults to false until set.
     */
    public boolean tieRequiredBenefitsToEveryOffer;
    public String presentationContext;

    public String getClient() {
        return client;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getPresentationContext() {
        return presentationContext;
    }

    public String getPrimeCampaignId() {
        return primeCampaignId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequiredBenefits() {
        return requiredBenefits;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Uses the JavaBeans "is" prefix for a boolean, so bean-based tools see the property as
     * tieRequiredBenefitsToEveryOffer.
     */
    public boolean isTieRequiredBenefitsToEveryOffer() {
        return tieRequiredBenefitsToEveryOffer;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setPresentationContext(String presentationContext) {
        this.presentationContext = presentationContext;
    }

    public void setPrimeCampaignId(String primeCampaignId) {
        this.primeCampaignId = primeCampaignId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequiredBenefits(String requiredBenefits) {
        this.requiredBenefits = requiredBenefits;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTieRequiredBenefitsToEveryOffer(boolean tieRequiredBenefitsToEveryOffer) {
        this.tieRequiredBenefitsToEveryOffer = tieRequiredBenefitsToEveryOffer;
    }
    @Override
    public String toString() {
        // String fields print in single quotes and null prints as 'null'; for example, client "tv"
        // gives client='tv'. The boolean prints unquoted.
        return "PresentableGetEligibleOffersRequest{" + "client='" + client + '\'' +
                ", primeCampaignId='" + primeCampaignId + '\'' + ", sessionId='" + sessionId + '\'' +
                ", requestId='" + requestId + '\'' + ", clientVersion='" + clientVersion + '\'' +
                ", requiredBenefits='" + requiredBenefits + '\'' + ", " +
                "tieRequiredBenefitsToEveryOffer=" + tieRequiredBenefitsToEveryOffer +
                ", presentationContext='" + presentationContext + '\'' + '}';
    }
}
