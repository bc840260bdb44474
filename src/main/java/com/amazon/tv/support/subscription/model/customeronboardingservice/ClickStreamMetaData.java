/*
 * Plain data holder for a page type and a sub-page type, with a toString that prints both in
 * quotes.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

public class ClickStreamMetaData {

    public String pageType;

    public String subPageType;

    @Override
    public String toString() {
        return "ClickStreamMetaData{" +
                "pageType='" + pageType + '\'' +
                ", subPageType='" + subPageType + '\'' +
                '}';
    }
}
