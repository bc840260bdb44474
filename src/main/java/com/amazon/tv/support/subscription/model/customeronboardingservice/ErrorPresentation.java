/*
 * Data for showing an error: logo image URLs, body text and action text. It serves as the
 * errorPresentation of both status classes in this package.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

public class ErrorPresentation {

    /**
     * Jackson builds this as a HashMap with String values.
     */
    @JsonDeserialize(as=HashMap.class, contentAs=String.class)
    private Map<String, String> logoImageUrlMap;

    private String body;

    private String actionText;


    @Override
    public String toString() {
        return "ErrorPresentation{" +
                "logoImageUrlMap='" + logoImageUrlMap + '\'' +
                ", body='" + body + '\'' +
                ", actionText='" + actionText + '\'' +
                '}';
    }
}
