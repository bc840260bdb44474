package com.amazon.tv.config.factory;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationAndroidClientContextDecorator;

/**
 * Makes the decorator that adds this app's client context to a remote configuration client.
 */
public class RemoteConfigurationAndroidClientContextDecorator_Factory {
    public RemoteConfigurationAndroidClientContextDecorator createRemoteConfigurationAndroidClientContextDecorator(
            Context context) {
        return new RemoteConfigurationAndroidClientContextDecorator(context);
    }
}
