package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an integer configuration value.
 */
public class ConfigInteger implements IConfigValue {
    /**
     * The key.
     */
    private final String mKey;

    /**
     * Default value.
     */
    private final int mDefaultValue;

    /**
     * Constructor.
     *
     * @param key          The key
     * @param defaultValue The default value
     */
    public ConfigInteger(final String key, final int defaultValue) {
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
    public int getDefaultValue() {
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
    public int getValue(final IConfigManager configManager) {
        // A null manager yields the default, so values can be read before any manager exists.
        if (configManager == null) {
            return mDefaultValue;
        }
        // optInt truncates fractional numbers, so 2.9 gives 2. An ArcusConfigManager that has not
        // loaded throws here.
        return configManager.getInt(mKey, mDefaultValue);
    }
}
