/*
 * Serves configuration values from a JSON object cached in memory, which load fills on a
 * background task from the remote configuration manager, or from a default JSON string if that
 * fails. After the first load, syncIfNeeded hands the stored preferences and manager to the sync
 * task. Its callback replaces the cache when the configuration changed and posts a delayed message
 * on the main looper, so handleMessage runs the next sync at the time the sync task computed.
 * Every write of the cache and every typed getter goes through mLockObject, and every getter
 * throws until load has set the cache.
 */
package com.amazon.tv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.tv.config.factory.RemoteConfigurationManager_Factory;
import com.amazon.tv.config.wrapper.PreferenceManagerWrapper;
import com.amazon.tv.utils.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see IConfigManager
 */
public class ArcusConfigManager implements IConfigManager, Handler.Callback {
    private static final String TAG = Utils.safeTag(ArcusConfigManager.class.getSimpleName());

    /**
     * Message code that handleMessage answers by running another sync; it is posted only from
     * scheduleForSync.
     */
    private static final int SYNC_MESSAGE = 1;

    private final String mAppCfgId;
    private final ArcusConfigManagerSyncTask mSyncTask;
    private final RemoteConfigurationManager_Factory mRemoteConfigurationManagerFactory;
    private final PreferenceManagerWrapper mPreferenceManagerWrapper;

    /**
     * Guards mCachedConfig, which the load task, the sync callback and the getters on other
     * threads all touch.
     */
    private final Object mLockObject = new Object();

    /**
     * Null until load finishes; getConfig throws while it is null, so every getter needs load to
     * have run first.
     */
    private JSONObject mCachedConfig;

    // Arcus requires Context.
    private Context mContext;
    /**
     * Created on the load task and reused by every later sync; stays null if creation failed.
     */
    private RemoteConfigurationManager mRemoteConfigurationManager;
    /**
     * Read by the sync task for the stored next-sync time; stays null if the manager could not be
     * created.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Bound to the main looper with this object as callback, so delayed sync messages come back
     * through handleMessage on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Told of each sync outcome from scheduleForSync; while null, outcomes are not reported to
     * anyone.
     */
    private ISyncListener mSyncListener = null;

    /**
     * Constructor.
     *
     * @param appCfgId                          The application id used when initializing
     *                                          RemoteConfigurationManager to
     *                                          obtain a hold of the application / device configuration defined in
     *                                          Arcus.
     * @param syncTask                          Class that syncs configurations from Arcus.
     * @param remoteConfigurationManagerFactory Factory class to create RemoteConfigurationManager instance.
     * @param preferenceManagerWrapper          Wrapper class to get SharedPreferences instance.
     */
    public ArcusConfigManager(final String appCfgId, final ArcusConfigManagerSyncTask syncTask,
        final RemoteConfigurationManager_Factory remoteConfigurationManagerFactory,
        final PreferenceManagerWrapper preferenceManagerWrapper) {
        this.mAppCfgId = appCfgId;
        this.mSyncTask = syncTask;
        this.mRemoteConfigurationManagerFactory = remoteConfigurationManagerFactory;
        this.mPreferenceManagerWrapper = preferenceManagerWrapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(final String key) {
        synchronized (mLockObject) {
            return getConfig().has(key);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        synchronized (mLockObject) {
            return getConfig().optBoolean(key, defaultValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getConfig() {
        // Takes no lock itself; the typed getters call it while already holding mLockObject.
        if (mCachedConfig == null) {
            throw new IllegalStateException("Configuration not loaded");
        }
        return mCachedConfig;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble(final String key, final double defaultValue) {
        synchronized (mLockObject) {
            return getConfig().optDouble(key, defaultValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(final String key, final int defaultValue) {
        synchronized (mLockObject) {
            return getConfig().optInt(key, defaultValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong(final String key, final long defaultValue) {
        synchronized (mLockObject) {
            return getConfig().optLong(key, defaultValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(final String key, final String defaultValue) {
        synchronized (mLockObject) {
            return getConfig().optString(key, defaultValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getStringCollection(final String key, final Collection<String> defaultValue) {
        synchronized (mLockObject) {
            // A missing key or a non-array value returns the default; an empty array returns an
            // empty collection rather than the default.
            final JSONArray configArray = getConfig().optJSONArray(key);
            if (null == configArray) {
                return defaultValue;
            }
            final int size = configArray.length();
            final Collection<String> ret = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                // Each element is turned into its string form, so numbers or booleans in the array
                // also come back as strings.
                final String value = configArray.optString(i);
                if (null != value) {
                    ret.add(value);
                }
            }
            return ret;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleMessage(final Message msg) {
        if (msg.what == SYNC_MESSAGE) {
            // Reuses the context saved by load, since a message carries none.
            syncIfNeeded(mContext);
        }
        return false;
    }

    /**
     * Loads the configuration in the background, falling back to the given default configuration,
     * and notifies the listeners once done.
     */
    public void load(final Context context, final String defaultConfigStr,
        final ILoadListener loadListener, final ISyncListener syncListener, final ILoadListener loadCompleteListener) {
        // Stored before the task starts so that later sync messages can reach both the listener
        // and the context.
        mSyncListener = syncListener;
        mContext = context;
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(final Void... params) {
                JSONObject defaultConfig;
                try {
                    // An unparsable default string is logged and replaced by an empty object, so
                    // lookups then fall back to each caller's own default value.
                    defaultConfig = new JSONObject(defaultConfigStr);
                } catch (JSONException e) {
                    Log.e(TAG, "Parsing error while parsing default Configuration");
                    defaultConfig = new JSONObject();
                }
                try {
                    mRemoteConfigurationManager = mRemoteConfigurationManagerFactory
                        .createRemoteConfigurationManager(context, mAppCfgId, defaultConfig);
                    Log.i(TAG, "RemoteConfiguration Initialized");

                    mSharedPreferences = mPreferenceManagerWrapper.getSharedPreferences(context);
                    // The opened configuration becomes the cache before the first sync, so getters
                    // work even before that sync answers.
                    final Configuration configuration = mRemoteConfigurationManager.openConfiguration();
                    synchronized (mLockObject) {
                        mCachedConfig = configuration.getAsJsonObject();
                    }

                    // Runs inside the try, so an exception thrown here also reaches the catch and
                    // the cache is set back to the default configuration.
                    syncIfNeeded(context);

                } catch (Exception e) {
                    // Any failure while creating, opening or syncing leaves the parsed default
                    // configuration as the cache.
                    Log.wtf(TAG, "Unable to create remote configuration manager, use default config instead", e);
                    synchronized (mLockObject) {
                        mCachedConfig = defaultConfig;
                    }
                } finally {
                    // In finally, so listeners are called after the cache is set on either path;
                    // the completion listener receives null rather than this manager.
                    if (loadListener != null) {
                        loadListener.onLoadCompleted(ArcusConfigManager.this);
                    }

                    if (loadCompleteListener != null) {
                        loadCompleteListener.onLoadCompleted(null);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Syncs the configuration from Arcus if it has expired and schedules the next sync.
     */
    public void syncIfNeeded(final Context context) {
        // Delegates to the sync task, which decides from the stored expiry time whether to contact
        // the service; the callback below is how its results reach this manager.
        mSyncTask.syncIfNeeded(mSharedPreferences, mRemoteConfigurationManager, context,
                new ArcusConfigManagerSyncTask.ISyncStatusCallback() {
            @Override
            public void onConfigurationModified(final JSONObject updatedConfig) {
                synchronized (mLockObject) {
                    // Replaced under the same lock the getters hold while reading.
                    mCachedConfig = updatedConfig;
                }
            }

            @Override
            public void scheduleForSync(final long nextSyncTime, final boolean syncSuccessful) {
                if (mSyncListener != null) {
                    if (syncSuccessful) {
                        mSyncListener.onSyncSuccessful(ArcusConfigManager.this);
                    } else {
                        mSyncListener.onSyncFailed(ArcusConfigManager.this);
                    }
                }
                // Turns the absolute time into a delay clamped at zero: a next sync at 1000 ms
                // when the clock reads 1500 gives max(0, -500) = 0, so the message is delivered at
                // once.
                final long nextSyncDelayTime = Math.max(0, nextSyncTime - System.currentTimeMillis());
                mHandler.sendEmptyMessageDelayed(SYNC_MESSAGE, nextSyncDelayTime);
            }
        });
    }
}
