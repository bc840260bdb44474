/*
 * Holds a map of background image URLs, each keyed by a string.
 */
package com.amazon.tv.support.subscription.model.customeronboardingservice;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

public class ContextualBackground {

    /**
     * Makes Jackson build this field as a HashMap with String values when deserializing.
     */
    @JsonDeserialize(as=HashMap.class, contentAs=String.class)
    public Map<String, String> backgroundImageUrlMap;


    @Override
    public String toString() {
        return "ContextualBackground{" +
                "backgroundImageUrlMap=" + backgroundImageUrlMap +
                '}';
    }
}
