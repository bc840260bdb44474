package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a boolean configuration value.
 */
public class ConfigBoolean implements IConfigValue {
    /**
     * The key.
     */
    private final String mKey;

    /**
     * The default value.
     */
    private final boolean mDefaultValue;

    /**
     * Constructor.
     *
     * @param key          The key
     * @param defaultValue The default value
     */
    public ConfigBoolean(final String key, final boolean defaultValue) {
        this.mKey = key;
        this.mDefaultValue = defaultValue;
    }

    /**
     * @see com.amazon.tv.config.IConfigValue#applyDefaultValue(org.json.JSONObject)
     */
    @Override
    public void applyDefaultValue(final JSONObject config) throws JSONException {
        // Overwrites any value already stored under this key.
        config.put(mKey, mDefaultValue);
    }

    /**
     * Returns the default value of this ConfigValue
     *
     * @return the default value.
     */
    public boolean getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * @see com.amazon.tv.config.IConfigValue#getKey()
     */
    @Override
    public String getKey() {
        return mKey;
    }

    /**
     * Returns the value for this key from the config manager.
     *
     * @param configManager The config manager
     * @return The value
     */
    public boolean getValue(final IConfigManager configManager) {
        // A null manager yields the default, so values can be read before any manager exists.
        if (configManager == null) {
            return mDefaultValue;
        }
        // The manager decides what a missing key gives. An ArcusConfigManager that has not
        // finished loading throws IllegalStateException here instead of returning the default.
        return configManager.getBoolean(mKey, mDefaultValue);
    }
}
