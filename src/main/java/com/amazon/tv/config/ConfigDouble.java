package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a double configuration value.
 */
public class ConfigDouble implements IConfigValue {
    /**
     * The key.
     */
    private final String mKey;

    /**
     * The default value.
     */
    private final double mDefaultValue;

    /**
     * Constructor.
     *
     * @param key          The key
     * @param defaultValue The default value
     */
    public ConfigDouble(final String key, final double defaultValue) {
        this.mKey = key;
        this.mDefaultValue = defaultValue;
    }

    /**
     * @see com.amazon.tv.config.IConfigValue#applyDefaultValue(org.json.JSONObject)
     */
    @Override
    public void applyDefaultValue(final JSONObject config) throws JSONException {
        config.put(mKey, mDefaultValue);
    }

    /**
     * Returns the default value of this ConfigValue
     *
     * @return the default value.
     */
    public double getDefaultValue() {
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
    public double getValue(final IConfigManager configManager) {
        // A null manager yields the default, so values can be read before any manager exists.
        if (configManager == null) {
            return mDefaultValue;
        }
        // optDouble also parses numeric strings; a non-numeric value gives the default. An
        // ArcusConfigManager that has not loaded throws here.
        return configManager.getDouble(mKey, mDefaultValue);
    }
}
