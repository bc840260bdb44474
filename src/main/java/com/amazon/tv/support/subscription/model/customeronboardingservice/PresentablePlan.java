/*
 * One plan within an offer: its type, id, name, a Price, a free-trial flag and its
 * PlanPresentation.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class PresentablePlan {

    public String planType;

    private String planId;

    private String planName;

    private Price price;

    /**
     * Primitive boolean, so it is false when never set and is never null.
     */
    private boolean isFreeTrial;

    public PlanPresentation planPresentation;



    /**
     * price and planPresentation print through their own toString, and a null one prints as null.
     */
    @Override
    public String toString() {
        return "PresentablePlan{" +
                "planType='" + planType + '\'' +
                ", planId='" + planId + '\'' +
                ", planName='" + planName + '\'' +
                ", price=" + price +
                ", isFreeTrial=" + isFreeTrial +
                ", planPresentation=" + planPresentation +
                '}';
    }
}
