/*
 * Stand-in for the account service's customer attributes (country of residence "COR",
 * preferred marketplace "PFM", "isAnonymous"). Values live in this process and belong to the
 * signed-in account of MAPAccountManager; signed out, every lookup answers with an error.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerAttributeStore {
    /** Error code for "no account" (the value the callers log). */
    public static final int NO_ACCOUNT = 3;
    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();
    private static final Map<String, String> sAttributes = new ConcurrentHashMap<>();
    private static volatile Integer sFailure;

    public enum GetAttributeOptions {
        ForceRefresh
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return INSTANCE;
    }

    /** Sets (or with null removes) an attribute of the signed-in account (tests and the start command). */
    public static void setAttribute(String key, String value) {
        if (value == null) {
            sAttributes.remove(key);
        } else {
            sAttributes.put(key, value);
        }
    }

    /** Makes every lookup fail with this error code, or succeed again with null (tests only). */
    public static void setFailure(Integer errorCode) {
        sFailure = errorCode;
    }

    /** The cached value, without a fetch: signed out answers with error_code_key. */
    public Bundle peekAttribute(String account, String key) {
        Bundle bundle = new Bundle();
        String current = new MAPAccountManager(null).getAccount();
        if (current == null) {
            bundle.putInt("error_code_key", NO_ACCOUNT);
            bundle.putString("error_message_key", "No account");
        } else {
            bundle.putString("value_key", sAttributes.get(key));
        }
        return bundle;
    }

    public MAPFuture<Bundle> getAttribute(String directedId, String key, Callback callback) {
        return getAttribute(directedId, key, callback, EnumSet.noneOf(GetAttributeOptions.class));
    }

    public MAPFuture<Bundle> getAttribute(String directedId, String key, Callback callback,
            EnumSet<GetAttributeOptions> options) {
        Integer failure = sFailure;
        String current = new MAPAccountManager(null).getAccount();
        if (failure == null && (directedId == null || !directedId.equals(current))) {
            failure = NO_ACCOUNT;
        }
        if (failure != null) {
            Bundle error = new Bundle();
            error.putInt("error_code_key", failure);
            error.putString("com.amazon.map.error.errorMessage", "attribute " + key + " failed");
            error.putInt("com.amazon.map.error.errorCode", failure);
            if (callback != null) {
                callback.onError(error);
            }
            return new MAPFuture<>(null, new MAPCallbackErrorException(error));
        }
        Bundle result = new Bundle();
        result.putString("value_key", sAttributes.get(key));
        if (callback != null) {
            callback.onSuccess(result);
        }
        return new MAPFuture<>(result, null);
    }

    public static String getValueOrAttributeDefault(Bundle bundle) {
        return bundle == null ? null : bundle.getString("value_key");
    }
}
