package com.amazon.tv.metrics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.util.Utils;

/**
 * A Metrics Session Id Manager getting the sessionId from DCM metrics, falling back
 * to the locally cached one.
 *
 */
@Deprecated
public class DcmSessionIdManager implements ISessionIdManager {
    private static final String TAG = Utils.safeTag(DcmSessionIdManager.class.getSimpleName());

    private final MetricsFactory mMetricsFactory;

    /**
     * The state moves UNLOADED to LOCAL or CONFIRMED, and LOCAL to CONFIRMED. Once CONFIRMED, the
     * id is never reloaded.
     */
    private State mCurrentState;
    private final long mInitTime;
    private String mSessionId;

    public DcmSessionIdManager(Context context) {
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        mCurrentState = State.UNLOADED;
        mInitTime = System.currentTimeMillis();
    }

    private String getSessionIdFromMetrics() {
        String currentSessionId = mMetricsFactory.getSessionID();
        // An empty id from metrics is treated the same as none.
        if (TextUtils.isEmpty(currentSessionId)) {
            return null;
        }
        return currentSessionId;
    }

    /**
     * Loads the session id from metrics and keeps the local cache in sync with it.
     * If metrics has none, the locally cached session id is used.
     */
    private void loadSessionId() {
        final String sessionId = getSessionIdFromMetrics();
        if (sessionId != null) {
            mSessionId = sessionId;
            final String currentSessionId = LauncherLibrarySettings.getInstance()
                    .getMetricsSessionId();

            // A null cache is a first fill. A different non-null cache is logged as unexpected.
            // Either way the cache takes the metrics id.
            if (!sessionId.equals(currentSessionId)) {
                if (currentSessionId != null) {
                    Log.wtf(TAG, "Unexpected change in Metrics SessionId");
                }
                Log.d(TAG, "updating SessionId in local cache");
                LauncherLibrarySettings.getInstance().setMetricsSessionId(sessionId);
            }
            mCurrentState = State.CONFIRMED;
        }

        // The cache is consulted only when no id has been loaded yet. When LOCAL, the earlier
        // cached id is kept.
        if (mCurrentState == State.UNLOADED) {
            final String sessionIdLocal = LauncherLibrarySettings.getInstance()
                    .getMetricsSessionId();
            if (sessionIdLocal == null) {
                // The state stays UNLOADED and the id stays null, so getSessionId returns null and
                // retries on the next call.
                return;
            }
            mSessionId = sessionIdLocal;
            mCurrentState = State.LOCAL;
        }

    }

    @Override
    public String getSessionId() {
        // Only CONFIRMED skips loading. LOCAL and UNLOADED retry metrics on every call.
        switch (mCurrentState) {
            case CONFIRMED:
                return mSessionId;
            default:
                loadSessionId();
                return mSessionId;
        }
    }

    public enum State {
        /**
         * Class just got instantiated
         */
        UNLOADED,
        /**
         * No Metrics session had been loaded, sessionId is from local cache
         */
        LOCAL,
        /**
         * Session Id was obtained from metrics
         */
        CONFIRMED,
    }

}
