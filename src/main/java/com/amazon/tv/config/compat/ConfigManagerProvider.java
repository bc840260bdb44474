package com.amazon.tv.config.compat;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.config.ConfigManagerFactory;
import com.amazon.tv.config.DefaultConfigBuilder;
import com.amazon.tv.config.IConfigManager;
import com.amazon.tv.config.IConfigValue;
import com.amazon.tv.config.ILoadListener;
import com.amazon.tv.config.ISyncListener;
import com.amazon.tv.config.factory.RemoteConfigurationAndroidClientContextDecorator_Factory;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds and manages creation of ConfigManager objects, one per app config id.
 */
public final class ConfigManagerProvider {
    /**
     * Static-only holder; never instantiated.
     */
    private ConfigManagerProvider() {

    }

    /**
     * Notified when a ConfigManager becomes available for an app config id.
     */
    public interface IConfigManagerChangedListener {
        void onConfigChanged(String appConfigId, IConfigManager configManager);
    }

    private static final String TAG  = Utils.safeTag(ConfigManagerProvider.class.getSimpleName());
    /**
     * Both maps are guarded by LOCK_OBJECT and keyed by appConfigId. Listener lists are created on
     * first registration and stay in the map even when emptied.
     */
    private static final Map<String, List<IConfigManagerChangedListener>> LISTENERS_MAP = new HashMap<>(1);
    /**
     * Holds at most one manager per appConfigId. Entries are only written by setConfigManager.
     */
    private final static Map<String, IConfigManager> CONFIG_MAP = new HashMap<>(1);
    private final static Object LOCK_OBJECT = new Object();

    /**
     * Adds an optional listener which will get called when a ConfigManager is set.
     * If there is already a configManager for this appConfigId, then the listeners
     * will be immediately notified before this function returns.
     * @param appConfigId Unique config ID for identifying the correct ConfigData set.
     * @param listener Listener to be notified of ConfigManager updates.
     */
    public static void addAndNotifyListener(String appConfigId,
                                            IConfigManagerChangedListener listener) {
        synchronized (LOCK_OBJECT) {
            if (!LISTENERS_MAP.containsKey(appConfigId)) {
                LISTENERS_MAP.put(appConfigId, new ArrayList<IConfigManagerChangedListener>(1));
            }

            List<IConfigManagerChangedListener> listeners = LISTENERS_MAP.get(appConfigId);
            // Registering the same listener twice keeps one entry, so it is called once per
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            // Notify the listeners if there is a configManager currently available for this appConfigId
            if (CONFIG_MAP.containsKey(appConfigId)) {
                // Every listener registered for this id is called again, not just the new one. The
                // callbacks run on the caller's thread while LOCK_OBJECT is held.
                notifyListeners(appConfigId, CONFIG_MAP.get(appConfigId));
            }

            // Wakes any thread waiting on LOCK_OBJECT.
            LOCK_OBJECT.notifyAll();
        }
    }

    /**
     * Returns null until a manager has been set for this id.
     */
    public static IConfigManager getConfigManager(String appConfigId) {
        synchronized (LOCK_OBJECT) {
            return CONFIG_MAP.get(appConfigId);
        }
    }

    /**
     * Initializes the ConfigManagerProvider with the configuration needed to create the ConfigManager.
     * Immediately will notify listeners with the ConfigManager if the isWaitTillSyncComplete parameters is false
     * @param context
     * @param appConfigId Unique config ID for identifying the correct ConfigData set.
     * @param configurationList Configurations for this client (the caller)
     * @param isWaitTillSyncComplete Flag to denote if the listeners should be only notified if sync is complete
     * @param loadListener Optional listener that, if present, will get called upon completion of loading phase.
     * @param metricsReporter Reporter for metrics of the config manager.
     * @throws JSONException
     */
    public static void init(Context context,
                            final String appConfigId,
                            Collection<IConfigValue> configurationList,
                            final boolean isWaitTillSyncComplete,
                            ILoadListener loadListener,
                            IMetricsReporter metricsReporter)
            throws JSONException {
        synchronized (LOCK_OBJECT) {
            // An id that already has a manager is not rebuilt. The call returns without using the
            // other arguments.
            if (CONFIG_MAP.containsKey(appConfigId)) {
                return;
            }

            LOCK_OBJECT.notifyAll();
        }

        // The defaults are built and the manager is requested outside the lock.
        DefaultConfigBuilder defaultConfigBuilder = new DefaultConfigBuilder();
        for (final IConfigValue configValue : configurationList) {
            defaultConfigBuilder.add(configValue);
        }

        // Only the application context is handed on, never the caller's context itself.
        ConfigManagerFactory.obtainConfigManager(context.getApplicationContext(),
                                                defaultConfigBuilder.build(),
                                                appConfigId,
                                                null,
                new ILoadListener() {
                    @Override
                    public void onLoadCompleted(IConfigManager configManager) {
                        // Without waiting for sync, the manager is published after the local load,
                        // and sync results are ignored.
                        if (!isWaitTillSyncComplete) {
                            setConfigManager(appConfigId, configManager);
                        }
                    }
                },
                new ISyncListener() {
                    @Override
                    public void onSyncFailed(IConfigManager configManager) {
                        // When waiting for sync, a failed sync publishes the manager just as a
                        // successful one does.
                        if (isWaitTillSyncComplete) {
                            setConfigManager(appConfigId, configManager);
                        }
                    }

                    @Override
                    public void onSyncSuccessful(IConfigManager configManager) {
                        if (isWaitTillSyncComplete) {
                            setConfigManager(appConfigId, configManager);
                        }
                    }
                    },
                new RemoteConfigurationAndroidClientContextDecorator_Factory(),
                loadListener,
                metricsReporter);
    }

    /**
     * Runs every listener for the id on the calling thread. Does nothing except log when none are
     * registered.
     */
    private static void notifyListeners(final String appConfigId, final IConfigManager configManager) {
        Log.i(TAG, "Notifying listeners of config change.");

        // Pass the updated data to all interested listeners
        List<IConfigManagerChangedListener> listeners;
        synchronized (LOCK_OBJECT) {
            List<IConfigManagerChangedListener> registered = LISTENERS_MAP.get(appConfigId);
            listeners = registered == null
                    ? null : new ArrayList<IConfigManagerChangedListener>(registered);
        }
        if (listeners == null || listeners.isEmpty()) {
            Log.i(TAG, "No listeners to notify.");
        } else {
            for (IConfigManagerChangedListener listener : listeners) {
                listener.onConfigChanged(appConfigId, configManager);
            }
        }
    }

    /**
     * Removing from an id with no listeners, or removing an unknown listener, does nothing.
     */
    public static void removeListener(String appConfigId, IConfigManagerChangedListener listener) {
        synchronized (LOCK_OBJECT) {
            if (LISTENERS_MAP.containsKey(appConfigId)) {
                LISTENERS_MAP
                    .get(appConfigId)
                    .remove(listener);
            }

            LOCK_OBJECT.notifyAll();
        }
    }
    
    /**
     * Stores under the lock but notifies after releasing it. A later call for the same id replaces
     * the stored manager.
     */
    private static void setConfigManager(String appConfigId, IConfigManager configManager) {
        synchronized (LOCK_OBJECT) {
            CONFIG_MAP.put(appConfigId, configManager);
            LOCK_OBJECT.notifyAll();
        }

        notifyListeners(appConfigId, configManager);
    }
}
