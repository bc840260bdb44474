/*
 * Decides whether the device is in non-member mode. It combines a cached system-feature check with
 * a blocking lookup of the current account's isAnonymous attribute. isNonMemberMode refuses the
 * main thread, reads the account from the account manager, and calls isEnabled only when the
 * feature is present. Attribute lookup failures are rethrown unchecked.
 */
package com.amazon.tv.nonmember;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;

import java.util.concurrent.ExecutionException;

public class NonMemberMode {
    public static final String TAG = NonMemberMode.class.getSimpleName();
    public final Context mContext;
    /**
     * Null until the first isNonMemberMode call; after that it holds the cached result of the
     * tv_screen feature check.
     */
    public Boolean mIsNonMemberModeAvailable = null;
    public final MAPAccountManager mMapAccountManager;

    public NonMemberMode(Context context) {
        // Keeping the application context stops this object from holding on to a shorter-lived
        // context such as an activity.
        this.mContext = context.getApplicationContext();
        this.mMapAccountManager = new MAPAccountManager(this.mContext);
    }

    public final boolean isEnabled(String directedId) {
        boolean enabled = false;
        if (TextUtils.isEmpty(directedId)) {
            Log.i(TAG, "DirectedID is empty");
        } else {
            MAPFuture<Bundle> future = CustomerAttributeStore.getInstance(this.mContext).getAttribute(directedId, "isAnonymous", null);
            try {
                // future.get() blocks until the attribute store answers, which is why callers must
                // stay off the main thread.
                enabled = Boolean.valueOf(CustomerAttributeStore.getValueOrAttributeDefault((Bundle) future.get()));
            } catch (MAPCallbackErrorException | InterruptedException | ExecutionException e) {
                Log.e(TAG, "Error retrieving anonymous account status", e);
                throw new RuntimeException(e);
            }
        }
        return enabled;
    }

    /**
     * Non-member mode is on when the device has a TV screen and the account is anonymous. Must
     * not run on the main thread: the account lookup blocks.
     */
    public final boolean isNonMemberMode() {
        errorIfMainThread("Cannot query for non-member on UI thread");
        final String account = mMapAccountManager.getAccount();
        // The hardware-feature lookup is cached, so only the first call queries the PackageManager.
        if (mIsNonMemberModeAvailable == null) {
            mIsNonMemberModeAvailable = mContext.getPackageManager()
                    .hasSystemFeature("com.amazon.hardware.tv_screen");
        }
        // The && short-circuits, so when the feature is absent no attribute lookup is made and the
        // result is false.
        final boolean enabled = mIsNonMemberModeAvailable && isEnabled(account);
        Log.i(TAG, "Non-member mode enabled:" + enabled);
        return enabled;
    }

    public static void errorIfMainThread(String errorMessage) {
        // A thread with no Looper gets null from myLooper(), so it passes this check.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException(errorMessage);
        }
    }
}
