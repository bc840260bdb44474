/*
 * Stand-in for the remote configuration client of the AWS mobile SDK (no registry serves it).
 * It keeps the configuration of one app config id, the defaults until a sync brings another, and
 * the attributes a sync would send. There is no configuration service here: every sync fails.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigurationManager {
    private final String mAppConfigId;
    private final Configuration mConfiguration;
    private final Attributes mAttributes = new Attributes();

    public RemoteConfigurationManager(Context context, String appConfigId, JSONObject defaultConfig) {
        mAppConfigId = appConfigId;
        mConfiguration = new Configuration(defaultConfig);
    }

    public Configuration openConfiguration() {
        return mConfiguration;
    }

    public Attributes openAttributes() {
        return mAttributes;
    }

    public void sync(ConfigurationSyncCallback callback) {
        callback.onFailure(new IOException("No remote configuration service for " + mAppConfigId));
    }

    /** What the client tells the service about itself when it syncs. */
    public static final class Attributes {
        private final Map<String, String> mValues = new HashMap<>();

        public void addAttribute(String name, String value) {
            mValues.put(name, value);
        }
    }
}
