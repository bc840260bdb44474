package com.amazon.tv.config;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a collection of strings in configuration.
 */
public class ConfigStringCollection implements IConfigValue {

    private final String mKey;
    private final Collection<String> mDefaultValue;

    /**
     * Creates the string collection configuration value.
     */
    public ConfigStringCollection(String key, Collection<String> defaultValue) {
        mKey = key;
        // The collection is kept by reference, not copied, so later changes made by the caller
        // alter the default seen here.
        mDefaultValue = defaultValue;
    }

    @Override
    public void applyDefaultValue(JSONObject root) throws JSONException {
        // The array takes the collection's contents as they are when this runs.
        JSONArray jsonArray = new JSONArray(mDefaultValue);
        root.put(mKey, jsonArray);
    }

    /**
     * Returns the default value specified in {@link #ConfigStringCollection(String, Collection)}.
     */
    public Collection<String> getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the value if present in config, otherwise the default value is returned.
     */
    public Collection<String> getValue(IConfigManager configManager) {
        // A null manager yields the default collection object itself.
        if (configManager == null) {
            return mDefaultValue;
        } else {
            return configManager.getStringCollection(mKey, mDefaultValue);
        }
    }

}
