package com.amazon.tv.config.compat;

/**
 * A set of settings, kept in the configuration of its own app config id.
 */
public enum SettingsNamespace {
    Default("Launcher");

    private final String mAppConfigId;

    SettingsNamespace(String appConfigId) {
        mAppConfigId = appConfigId;
    }

    public String getAppConfigId() {
        return mAppConfigId;
    }
}
