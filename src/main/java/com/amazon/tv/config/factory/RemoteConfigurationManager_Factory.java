package com.amazon.tv.config.factory;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONObject;

/**
 * Makes the remote configuration client of an app config id.
 */
public class RemoteConfigurationManager_Factory {
    public RemoteConfigurationManager createRemoteConfigurationManager(Context context, String appConfigId,
            JSONObject defaultConfig) {
        return new RemoteConfigurationManager(context, appConfigId, defaultConfig);
    }
}
