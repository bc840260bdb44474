/*
 * Decides from a time stored in shared preferences whether the remote configuration is due for a
 * sync and, if so, runs one. The stored time is kept per configuration id; each sync outcome
 * writes a new next-sync time, records a counter metric except in the unmodified case, and reports
 * that time to the caller's ISyncStatusCallback, which uses it to schedule the next call. When the
 * stored time has not yet passed, no request is made and the stored time is reported as a
 * successful sync.
 */
package com.amazon.tv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.tv.config.factory.RemoteConfigurationAndroidClientContextDecorator_Factory;
import com.amazon.tv.firetvdevicemetricslibrary.IMetricsReporter;
import com.amazon.tv.utils.LauncherUtilsLibraryMinervaMetricsGroup2$Arcus;
import com.amazon.tv.utils.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Class with responsibility of configuration sync.
 */
public class ArcusConfigManagerSyncTask {
    /**
     * Implemented by the caller: onConfigurationModified receives the new configuration JSON,
     * scheduleForSync the absolute next-sync time in milliseconds and whether the sync counts as
     * successful.
     */
    public interface ISyncStatusCallback {
        void onConfigurationModified(JSONObject updatedConfig);
        void scheduleForSync(long nextSyncTime, boolean syncSuccessful);
    }

    private static final String TAG = Utils.safeTag(ArcusConfigManagerSyncTask.class.getSimpleName());
    private static final String CONFIGURATION_EXPIRY_KEY = "NextSyncTimeInMillis";
    private static final String TTL_KEY = "TTL";
    /**
     * Fallback TTL in minutes: two hours is 120 minutes, or 7,200,000 ms once converted, used
     * after a failure or when the configuration carries no TTL.
     */
    private static final long MIN_CONFIGURATION_TTL_MINUTES = TimeUnit.HOURS.toMinutes(2);

    private final RemoteConfigurationAndroidClientContextDecorator_Factory
            remoteConfigurationAndroidClientContextDecoratorFactory;
    private final IMetricsReporter mMetricReporter;

    private Context mContext;

    /**
     * Preference key for the stored next-sync time, made by appending the suffix to the
     * configuration id so each id keeps its own time.
     */
    private final String mConfigExpiryKey;

    /**
     * Creates an ArcusConfigManagerSyncTask.
     *
     * @param applicationConfigurationId Application configuration identifier for which
     *                                   the configuration has to be fetched for.
     * @param metricsReporter            handler for metrics emission.
     */
    public ArcusConfigManagerSyncTask(final String applicationConfigurationId,
            final RemoteConfigurationAndroidClientContextDecorator_Factory
                    remoteConfigurationAndroidClientContextDecoratorFactory,
            final IMetricsReporter metricsReporter) {
        this.mConfigExpiryKey = applicationConfigurationId + CONFIGURATION_EXPIRY_KEY;
        this.remoteConfigurationAndroidClientContextDecoratorFactory
                = remoteConfigurationAndroidClientContextDecoratorFactory;
        this.mMetricReporter = metricsReporter;
    }

    /**
     * Checks if sync is needed, and syncs configurations from Arcus if needed.
     *
     * @param sharedPreferences           Shared preferences from which the sync status is fetched.
     * @param remoteConfigurationManager  Instance of remote configuration manager used to sync configurations
     *                                    from Arcus.
     * @param context                     Instance of current context.
     * @param syncStatusCallback          A callback interface to publish sync status.
     */
    public void syncIfNeeded(final SharedPreferences sharedPreferences,
        final RemoteConfigurationManager remoteConfigurationManager,
        final Context context, final ISyncStatusCallback syncStatusCallback) {
        // With no stored time the value is 0, so the first call for an id always syncs, since the
        // clock is past 0.
        long configExpiry = sharedPreferences.getLong(mConfigExpiryKey, 0);
        if (System.currentTimeMillis() > configExpiry) {
            Log.i(TAG, "Trying to sync remote configuration from Arcus");
            mContext = context;
            // Wraps the given manager in a decorator built for this context; the sync runs through
            // the wrapped manager, not the one passed in.
            final RemoteConfigurationManager configManager = remoteConfigurationAndroidClientContextDecoratorFactory
                .createRemoteConfigurationAndroidClientContextDecorator(mContext)
                .decorate(remoteConfigurationManager);
            // Adds the device serial as an attribute before the sync request is made.
            configManager.openAttributes().addAttribute("DSN", Utils.getSerial());
            configManager.sync(new ConfigurationSyncCallback() {

                @Override
                public void onThrottle(long waitBeforeRetry) {
                    Log.w(TAG, "Remote configuration was Throttled by Arcus. "
                        + "Setting configuration expiry time based on wait "
                        + "period received from Arcus: " + waitBeforeRetry);
                    // The wait from the service is in milliseconds and is added to the current
                    // time as given.
                    long nextSyncTime = System.currentTimeMillis() + waitBeforeRetry;
                    mMetricReporter.recordCounterMetric
                            (LauncherUtilsLibraryMinervaMetricsGroup2$Arcus
                                    .ArcusSyncRemoteConfigThrottle);
                    sharedPreferences.edit().putLong(mConfigExpiryKey, nextSyncTime).apply();
                    // Reported as unsuccessful, so the caller's sync listener hears of a failure.
                    syncStatusCallback.scheduleForSync(nextSyncTime, false);
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.e(TAG, "Sync remote configuration from Arcus returned as "
                            + "failure. Setting configuration expiry time based on Min TTL.", exception);
                    // A failure retries after the minimum TTL, two hours from now.
                    long nextSyncTime = System.currentTimeMillis() + TimeUnit.
                            MINUTES.toMillis(MIN_CONFIGURATION_TTL_MINUTES);
                    mMetricReporter.recordCounterMetric
                            (LauncherUtilsLibraryMinervaMetricsGroup2$Arcus
                                    .ArcusSyncRemoteConfigFailure);
                    sharedPreferences.edit().putLong(mConfigExpiryKey, nextSyncTime).apply();
                    syncStatusCallback.scheduleForSync(nextSyncTime, false);
                }

                @Override
                public void onConfigurationUnmodified(Configuration configuration) {
                    Log.i(TAG, "Sync remote configuration from Arcus returned "
                            + "as unmodified. Setting configuration expiry time");
                    JSONObject jsonObject = configuration.getAsJsonObject();
                    // TTL is read in minutes from the configuration itself; if it is absent or not
                    // convertible it falls back to 120. For a TTL of 30, the next sync is now plus
                    // 1,800,000 ms. The value is used as given and is not raised to the minimum.
                    long ttlMin = jsonObject.optLong(TTL_KEY, MIN_CONFIGURATION_TTL_MINUTES);
                    long nextSyncTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(ttlMin);
                    // Written before the callback, so a sync started from the scheduled message
                    // already sees the new expiry.
                    sharedPreferences.edit().putLong(mConfigExpiryKey, nextSyncTime).apply();
                    syncStatusCallback.scheduleForSync(nextSyncTime, true);
                }

                @Override
                public void onConfigurationModified(Configuration configuration) {
                    Log.i(TAG, "Sync remote configuration from Arcus returned as "
                            + "modified. Setting configuration expiry time");
                    JSONObject jsonObject = configuration.getAsJsonObject();
                    long ttlMin = jsonObject.optLong(TTL_KEY, MIN_CONFIGURATION_TTL_MINUTES);
                    long nextSyncTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(ttlMin);
                    sharedPreferences.edit().putLong(mConfigExpiryKey, nextSyncTime).apply();
                    mMetricReporter.recordCounterMetric
                            (LauncherUtilsLibraryMinervaMetricsGroup2$Arcus
                                    .ArcusSyncRemoteConfigSuccess);
                    // The new configuration is handed over before scheduleForSync, so the caller's
                    // cache holds it by the time its sync listener hears of success.
                    syncStatusCallback.onConfigurationModified(jsonObject);
                    syncStatusCallback.scheduleForSync(nextSyncTime, true);
                }
            });
        } else {
            // Reports the stored time, which has not yet passed, so the caller schedules its next
            // check for when it expires; no request is made and no metric is recorded.
            syncStatusCallback.scheduleForSync(configExpiry, true);
        }
    }
}
