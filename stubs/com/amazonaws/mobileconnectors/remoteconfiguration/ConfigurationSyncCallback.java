/*
 * Stand-in for the remote configuration client of the AWS mobile SDK: the outcome of a sync.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {
    /** The service asks the client to wait this many milliseconds before it syncs again. */
    void onThrottle(long waitBeforeRetry);

    void onFailure(Exception exception);

    void onConfigurationUnmodified(Configuration configuration);

    void onConfigurationModified(Configuration configuration);
}
