/*
 * Display data for one plan: a title, body text and logo image URLs keyed by string.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

public class  PlanPresentation {

    public String title;

    private String body;

    /**
     * Jackson deserializes this as a HashMap with String values.
     */
    @JsonDeserialize(as=HashMap.class, contentAs=String.class)
    public Map<String, String> logoImageUrlMap;

    /**
     * The map is printed inside quotes, using its own toString output.
     */
    @Override
    public String toString() {
        return "PlanPresentation{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", logoImageUrlMap='" + logoImageUrlMap + '\'' +
                '}';
    }
}
