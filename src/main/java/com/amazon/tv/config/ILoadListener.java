package com.amazon.tv.config;

/**
 * Told when a config manager has loaded its configuration (the stored one, or the defaults).
 */
public interface ILoadListener {
    void onLoadCompleted(IConfigManager configManager);
}
