package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a long value in configuration.
 */
public class ConfigLong implements IConfigValue {

    private final String mKey;
    private final long mDefaultValue;

    /**
     * Sets the config key with a default value.
     */
    public ConfigLong(String key, long defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    @Override
    public void applyDefaultValue(JSONObject root) throws JSONException {
        // Writes the default under the key, replacing any value the root already holds for that
        // key.
        root.put(mKey, mDefaultValue);
    }

    /**
     * Returns the default value that was set with {@link #ConfigLong(String, long)}.
     */
    public long getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the value from config if available, otherwise this method will return the default value.
     */
    public long getValue(IConfigManager configManager) {
        // A null manager is accepted and yields the default value without any lookup.
        if (configManager == null) {
            return mDefaultValue;
        }
        return configManager.getLong(mKey, mDefaultValue);
    }

}
