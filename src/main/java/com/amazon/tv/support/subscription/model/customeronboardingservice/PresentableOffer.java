/*
 * An offer as deserialized data: its type, a list of plans, a token, a ref, a benefits list and
 * the offer's display text. It nests PresentablePlan and OfferPresentation, and PresentablePlan in
 * turn nests PlanPresentation and Price.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

public class PresentableOffer {

    private String offerType;

    /**
     * Jackson fills this as an ArrayList of PresentablePlan objects.
     */
    @JsonDeserialize(as=ArrayList.class,contentAs=PresentablePlan.class)
    public List<PresentablePlan> presentablePlans;

    /**
     * PresentableSubscribeOfferRequest also carries an offerToken and a ref field.
     */
    public String offerToken;


    /**
     * Built as an ArrayList of String when deserialized.
     */
    @JsonDeserialize(as=ArrayList.class, contentAs=String.class)
    private List<String> benefits;

    public String ref;

    public OfferPresentation offerPresentation;


    @Override
    public String toString() {
        return "PresentableOffer{" +
                "offerType='" + offerType + '\'' +
                ", presentablePlans=" + presentablePlans +
                ", offerToken='" + offerToken + '\'' +
                ", benefits=" + benefits +
                ", ref='" + ref + '\'' +
                ", offerPresentation=" + offerPresentation +
                '}';
    }
}
