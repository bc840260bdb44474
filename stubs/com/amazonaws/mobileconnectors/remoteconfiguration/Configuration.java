/*
 * Stand-in for the remote configuration client of the AWS mobile SDK: one configuration.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

public class Configuration {
    private final JSONObject mJson;

    Configuration(JSONObject json) {
        mJson = json;
    }

    public JSONObject getAsJsonObject() {
        return mJson;
    }
}
