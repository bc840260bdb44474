/*
 * Wraps a contextual background, click-stream metadata and a PresentableSubscribeForOfferStatus.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class PresentableSubscribeOfferResponse {

    private ContextualBackground contextualBackground;

    private ClickStreamMetaData clickStream;

    public PresentableSubscribeForOfferStatus status;




    /**
     * Nested objects print unquoted through their own toString, and a null one prints as null.
     */
    @Override
    public String toString() {
        return "PresentableSubscribeOfferResponse{" +
                "contextualBackground=" + contextualBackground +
                ", clickStream=" + clickStream +
                ", status=" + status +
                '}';
    }
}
