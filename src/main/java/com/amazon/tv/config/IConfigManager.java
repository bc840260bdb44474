package com.amazon.tv.config;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Answers configuration values by key. A key that is missing, or holds a value of another type,
 * gives the default passed in.
 */
public interface IConfigManager {
    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * The whole configuration.
     */
    JSONObject getConfig();

    double getDouble(String key, double defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    Collection<String> getStringCollection(String key, Collection<String> defaultValue);
}
