/*
 * Supplies the metrics session ID. It asks the metrics factory until the factory returns a
 * non-empty value, then keeps that value for all later calls. initialize must run before
 * getInstance, which otherwise throws. Calling initialize again replaces the instance and resets
 * its state to UNLOADED.
 */
package com.amazon.tv.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.tv.LauncherLibrarySettings;

@Deprecated
public class SessionIdManager {
    private static final String TAG = SessionIdManager.class.getSimpleName();
    private static SessionIdManager sInstance;
    /**
     * Starts at UNLOADED and moves to CONFIRMED once the factory returns a usable ID; the code
     * here never moves it back.
     */
    private int mCurrentState;
    private final MetricsFactory mMetricsFactory;
    private String mSessionId;
    private final long mInitTime;

    static final class State {
        public static final int CONFIRMED = 3;
        public static final int LOCAL = 2;
        public static final int UNLOADED = 1;
    }

    public static SessionIdManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        throw new IllegalArgumentException("Cannot access SessionIdManager before initialization");
    }

    public static void initialize(Context context) {
        sInstance = new SessionIdManager(context);
    }

    private SessionIdManager(Context context) {
        this.mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        this.mCurrentState = State.UNLOADED;
        this.mInitTime = System.currentTimeMillis();
    }

    /**
     * In CONFIRMED state the cached ID is returned without another factory call. Otherwise a null
     * or empty factory result leaves mSessionId untouched, so the method returns null until the
     * factory first produces an ID.
     */
    public final String getSessionId() {
        switch (this.mCurrentState) {
            case State.CONFIRMED /*3*/:
                break;
            default:
                String sessionId = this.mMetricsFactory.getSessionID();
                // An empty string is treated like null, so it is neither cached nor confirmed.
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = null;
                }
                if (sessionId != null) {
                    this.mSessionId = sessionId;
                    LauncherLibrarySettings.getInstance();
                    LauncherLibrarySettings.getMetricsSessionId();
                    if (!sessionId.equals(null)) {
                        LauncherLibrarySettings.getInstance();
                        LauncherLibrarySettings.setMetricsSessionId();
                    }
                    this.mCurrentState = State.CONFIRMED;
                }
                if (this.mCurrentState == State.UNLOADED) {
                    LauncherLibrarySettings.getInstance();
                    LauncherLibrarySettings.getMetricsSessionId();
                    break;
                }
                break;
        }
        return this.mSessionId;
    }
}
