package com.amazon.avod.sdk.internal;

import android.content.ServiceConnection;

import java.lang.reflect.Method;

/**
 * A ServiceConnection that records the foreground profile ID at construction, obtained by reflectively
 * calling MultipleProfileHelper::getForegroundProfileId, so that binding can target that profile.
 */
public abstract class ForegroundUserServiceConnection implements ServiceConnection {

    final int mForegroundProfileId;

    /**
     * Constructs a service connection for the foreground user. The profile ID is -1 if it cannot be
     * determined.
     */
    protected ForegroundUserServiceConnection() {
        // Any failure to read the profile, including the helper class being absent, yields -1
        // instead of failing construction.
        int profileId;
        try {
            profileId = getForegroundProfileId();
        } catch (final IllegalStateException e) {
            // muted
            profileId = -1;
        }

        mForegroundProfileId = profileId;
    }


    /**
     * Reflectively calls MultipleProfileHelper::getForegroundProfileId.
     * @return the profileId of the foreground user
     * @throws IllegalStateException if the profileId cannot be retrieved
     */
    private static int getForegroundProfileId() {
        try {
            final Class<?> multiProfile = Class.forName("com.amazon.android.os.MultipleProfileHelper");
            final Method get = multiProfile.getMethod("getForegroundProfileId");
            // The method is invoked as static, so the Class object passed as receiver is ignored.
            final Object id = get.invoke(multiProfile);
            // A null or non-Integer result counts as failure.
            if (id instanceof Integer) {
                return (int)id;
            } else {
                throw new IllegalStateException("Could not fetch foreground profile ID");
            }
        } catch (final Exception ex) {
            // Every reflective failure is wrapped in IllegalStateException, so the constructor
            // only needs to catch that one type.
            throw new IllegalStateException(ex);
        }
    }
}
