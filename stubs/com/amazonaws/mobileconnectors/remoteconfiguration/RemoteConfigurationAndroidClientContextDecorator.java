/*
 * Stand-in for the remote configuration client of the AWS mobile SDK: adds the Android client's
 * context (its package) to the attributes a sync sends.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

public class RemoteConfigurationAndroidClientContextDecorator {
    private final Context mContext;

    public RemoteConfigurationAndroidClientContextDecorator(Context context) {
        mContext = context;
    }

    public RemoteConfigurationManager decorate(RemoteConfigurationManager manager) {
        manager.openAttributes().addAttribute("PackageName", mContext.getPackageName());
        return manager;
    }
}
