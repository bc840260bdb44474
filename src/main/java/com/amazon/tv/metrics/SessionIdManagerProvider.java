package com.amazon.tv.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.util.Utils;

/**
 * Provides the customer session id manager if the SDK version is greater than
 * 33 or if it cannot use DCM else it provides the DCM session id manager.
 *
 */
public class SessionIdManagerProvider {
    private static final String TAG = Utils.safeTag(SessionIdManagerProvider.class.getSimpleName());
    /**
     * Set only by initialize. A later initialize replaces the earlier manager.
     */
    private static ISessionIdManager sInstance;

    /**
     * Get the session id manager.
     *
     * @throws IllegalArgumentException if this method is called before the session id
     *                                  manager is created.
     * @return the appropriate session id manager.
     */
    public static ISessionIdManager getInstance() {
        // Callers that handle the uninitialized case must catch IllegalArgumentException.
        if (sInstance == null) {
            throw new IllegalArgumentException("Cannot access SessionIdManager before " +
                    "initialization");
        }
        return sInstance;
    }


    /**
     * Initializes a session id manager instance.
     * It will be a DCM session Id manager if the SDK version 33 or lower and it should use DCM
     * APIs. Else it will return the session Id generated from the MAP account
     * manager {@link com.amazon.identity.auth.device.api.MAPAccountManager}
     */
    public static void initialize(Context context, MAPAccountManager mapAccountManager) {
        // Checked on every initialize call. context is used only on the DCM branch and
        // mapAccountManager only on the other, so each branch depends on a different argument.
        if (DCMDeprecationConfig.getInstance().useDCM()) {
            Log.i(TAG, "Initialize Session ID Manager based on the device id from DCM.");
            Log.w(TAG, "Getting session id from DCM will be deprecated please use " +
                    "CustomerSessionIdManager");
            sInstance = new DcmSessionIdManager(context);
        } else {
            Log.i(TAG, "Initialize Session ID Manager based on the customer id from map.");
            sInstance = new CustomerSessionIdManager(mapAccountManager);
        }
    }
}
