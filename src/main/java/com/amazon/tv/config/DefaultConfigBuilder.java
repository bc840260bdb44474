package com.amazon.tv.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the default configuration, as a JSON string, from the values a client declares.
 */
public class DefaultConfigBuilder {
    private final List<IConfigValue> mValues = new ArrayList<>();

    public void add(IConfigValue value) {
        mValues.add(value);
    }

    /**
     * Each value writes its default under its key; a later value with the same key wins.
     */
    public String build() throws JSONException {
        JSONObject root = new JSONObject();
        for (IConfigValue value : mValues) {
            value.applyDefaultValue(root);
        }
        return root.toString();
    }
}
