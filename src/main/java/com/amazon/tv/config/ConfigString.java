package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a string value in configuration.
 */
public class ConfigString implements IConfigValue {

    private final String mKey;
    private final String mDefaultValue;

    /**
     * Sets the config key with a default value.
     */
    public ConfigString(String key, String defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    @Override
    public void applyDefaultValue(JSONObject root) throws JSONException {
        // Replaces any existing value for the key; with org.json a null default removes the key
        // instead of storing null.
        root.put(mKey, mDefaultValue);
    }

    /**
     * Returns the default value that was set with {@link #ConfigString(String, String)}.
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the value from config if available, otherwise this method will return the default value.
     */
    public String getValue(IConfigManager configManager) {
        // A null manager is accepted and yields the default value without any lookup.
        if (configManager == null) {
            return mDefaultValue;
        }
        return configManager.getString(mKey, mDefaultValue);
    }

}
