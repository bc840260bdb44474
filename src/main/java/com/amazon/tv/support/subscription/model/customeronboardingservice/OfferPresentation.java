/*
 * Display text for an offer: a title, a body, terms and an action label.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class OfferPresentation {

    private String title;

    public String body;

    public String terms;

    public String actionText;


    /**
     * Prints all four fields in quotes, so a null field appears as 'null'.
     */
    @Override
    public String toString() {
        return "OfferPresentation{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", terms='" + terms + '\'' +
                ", actionText='" + actionText + '\'' +
                '}';
    }
}
