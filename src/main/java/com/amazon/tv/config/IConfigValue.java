package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about a value in configuration.
 */
public interface IConfigValue {

    /**
     * Applies the default value into a JSONObject.
     */
    void applyDefaultValue(JSONObject root) throws JSONException;

    /**
     * Gets the key for the config value.
     */
    String getKey();

}
