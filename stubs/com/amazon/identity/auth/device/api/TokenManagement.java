/*
 * Stand-in for the account service's token store: hands out the token set for the signed-in
 * account (none by default, so requests go without an Authorization header).
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class TokenManagement {
    private static volatile String sToken;

    public TokenManagement(Context context) {
    }

    /** Sets the access token that the signed-in account gets (tests and the start command). */
    public static void setToken(String token) {
        sToken = token;
    }

    public MAPFuture<Bundle> getToken(String directedId, String key, Bundle options, Callback callback) {
        return answer(directedId);
    }

    public MAPFuture<Bundle> getTokenForActor(Context context, String directedId, String actor, String key,
            Bundle options, Object actorOptions, Callback callback) {
        return answer(directedId);
    }

    private MAPFuture<Bundle> answer(String directedId) {
        Bundle bundle = new Bundle();
        if (directedId == null || !directedId.equals(new MAPAccountManager(null).getAccount())) {
            bundle.putString("com.amazon.map.error.errorMessage", "No account");
            bundle.putInt("com.amazon.map.error.errorCode", CustomerAttributeStore.NO_ACCOUNT);
            return new MAPFuture<>(null, new MAPCallbackErrorException(bundle));
        }
        bundle.putString("value_key", sToken);
        return new MAPFuture<>(bundle, null);
    }
}
