/*
 * An amount together with its currency code and billing period.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class Price {

    /**
     * Primitive double, so it reads 0.0 when never set and prints as 0.0.
     */
    private double amount;

    private String currencyCode;

    private String billingPeriod;


    @Override
    public String toString() {
        return "Price{" +
                "amount=" + amount +
                ", currencyCode='" + currencyCode + '\'' +
                ", billingPeriod='" + billingPeriod + '\'' +
                '}';
    }
}
