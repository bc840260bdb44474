package com.amazon.tv.config;

/**
 * Told after each attempt of a config manager to sync its configuration with the service.
 */
public interface ISyncListener {
    void onSyncSuccessful(IConfigManager configManager);

    void onSyncFailed(IConfigManager configManager);
}
