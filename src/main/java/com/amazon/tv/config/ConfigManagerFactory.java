package com.amazon.tv.config;

import android.content.Context;

import com.amazon.tv.config.factory.RemoteConfigurationAndroidClientContextDecorator_Factory;
import com.amazon.tv.config.factory.RemoteConfigurationManager_Factory;
import com.amazon.tv.config.wrapper.PreferenceManagerWrapper;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;

/**
 * Makes the config manager of an app config id, which loads its configuration in the background
 * and then keeps it synced with the remote configuration service.
 */
public final class ConfigManagerFactory {
    private ConfigManagerFactory() {
    }

    /**
     * @param defaultConfig the configuration, as a JSON string, used until a sync brings another
     * @param remoteConfigurationManagerFactory makes the remote configuration client; null for the
     *                                          usual one
     */
    public static IConfigManager obtainConfigManager(Context context, String defaultConfig,
            String appConfigId, RemoteConfigurationManager_Factory remoteConfigurationManagerFactory,
            ILoadListener loadListener, ISyncListener syncListener,
            RemoteConfigurationAndroidClientContextDecorator_Factory decoratorFactory,
            ILoadListener loadCompleteListener, IMetricsReporter metricsReporter) {
        ArcusConfigManager configManager = new ArcusConfigManager(appConfigId,
                new ArcusConfigManagerSyncTask(appConfigId, decoratorFactory, metricsReporter),
                remoteConfigurationManagerFactory != null
                        ? remoteConfigurationManagerFactory : new RemoteConfigurationManager_Factory(),
                new PreferenceManagerWrapper());
        configManager.load(context, defaultConfig, loadListener, syncListener, loadCompleteListener);
        return configManager;
    }
}
