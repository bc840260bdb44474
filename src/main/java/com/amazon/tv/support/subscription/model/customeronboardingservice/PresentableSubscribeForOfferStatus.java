/*
 * Status of a subscribe call, with the same four fields as PresentableGetEligibleOfferStatus:
 * status, error code, error reference and an ErrorPresentation. It is the status field of
 * PresentableSubscribeOfferResponse.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class PresentableSubscribeForOfferStatus {

    public String status;

    public String errorCode;

    private String errorRef;

    private ErrorPresentation errorPresentation;


    @Override
    public String toString() {
        return "PresentableSubscribeForOfferStatus{" +
                "status='" + status + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorRef='" + errorRef + '\'' +
                ", errorPresentation=" + errorPresentation +
                '}';
    }
}
