/*
 * Fetches an access token for the calling package through MAP TokenManagement. It picks the actor
 * or non-actor API depending on whether an actor was given, then blocks until the result bundle
 * arrives or the two-minute limit runs out. The caller gets the token string, or null when a
 * failure was caught. The two nested shim classes wrap static calls in instance methods, so
 * callers hand in objects rather than calling TokenKeys or AuthUtil directly.
 */
package com.amazon.tv.utils.identity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AuthUtil {
    /**
     * Set in the static block to 2 minutes, which converts to 120000 ms. It bounds how long
     * getAccessToken blocks waiting for the token future.
     */
    public static final long ACCESS_TOKEN_TIMEOUT_MS;
    public static final String TAG;

    /**
     * Instance wrapper that delegates straight to the static getAccessToken, so that call can be
     * reached through a passed-in object.
     */
    public static class ActorAccessTokenShim {
        public ActorAccessTokenShim() {
            return;
        }

        public String getAccessToken(TokenManagement tokenManagement, TokenKeysShim tokenKeysShim, Context context, String sourceDefaultAccountId, String actor) {
            return AuthUtil.getAccessToken(tokenManagement, tokenKeysShim, context, sourceDefaultAccountId, actor);
        }
    }

    /**
     * Instance wrappers around the static TokenKeys lookups. getAccessToken passes the caller's
     * own package name, from the Context, into them.
     */
    public static class TokenKeysShim {
        public TokenKeysShim() {
            return;
        }

        public String getAccessTokenKeyForPackage(String callingPackage) {
            return TokenKeys.getAccessTokenKeyForPackage(callingPackage);
        }

        public String getActorAccessTokenKeyForPackage(String callingPackage) {
            return TokenKeys.getActorAccessTokenKeyForPackage(callingPackage);
        }
    }

    static {
        TAG = "AuthUtil";
        ACCESS_TOKEN_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);
    }

    public AuthUtil() {
    }

    /**
     * Blocks the calling thread for up to ACCESS_TOKEN_TIMEOUT_MS. Each checked failure, and any
     * other Exception, is logged and turned into a null return, so callers must handle null.
     */
    public static String getAccessToken(TokenManagement tokenManager, TokenKeysShim keysShim, Context context, String sourceDefaultAccountId, String actor) {
        String accessToken;
        MAPFuture<Bundle> futureResultBundle;
        try {
            // A null or empty actor both take the non-actor path. That path uses the plain
            // access-token key rather than the actor key.
            if (TextUtils.isEmpty(actor)) {
                Log.i(TAG, "Actor is empty! Falling back to non-actor API");
                futureResultBundle = tokenManager.getToken(sourceDefaultAccountId, keysShim.getAccessTokenKeyForPackage(context.getPackageName()), null, null);
            } else {
                Log.i(TAG, "Received an Actor! Using the new actor API");
                futureResultBundle = tokenManager.getTokenForActor(context, sourceDefaultAccountId, actor, keysShim.getActorAccessTokenKeyForPackage(context.getPackageName()), null, null, null);
            }
            // The wait is bounded. If it runs past the limit, a TimeoutException is thrown and
            // handled below, and a null bundle leads to an exception that the final catch handles.
            Bundle tokenBundle = futureResultBundle.get(ACCESS_TOKEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            accessToken = tokenBundle.getString("value_key");
            // A missing or empty token is only logged with MAP's error message and code. The
            // value, null or empty, is still returned.
            if (TextUtils.isEmpty(accessToken)) {
                String errorMessage = tokenBundle.getString("com.amazon.map.error.errorMessage");
                int errorCode = tokenBundle.getInt("com.amazon.map.error.errorCode");
                Log.e(TAG, String.format("Received empty access token, with error: %s (error_code=%d)", errorMessage, Integer.valueOf(errorCode)));
            }
            Log.i(TAG, "Successfully received access token!");
            return accessToken;
        } catch (MAPCallbackErrorException e) {
            // When MAP reports a failure through the exception, the error details come in its
            // bundle, which may itself be null.
            Bundle errorBundle = e.getErrorBundle();
            if (errorBundle != null) {
                String errorMessage = errorBundle.getString("com.amazon.map.error.errorMessage");
                int errorCode = errorBundle.getInt("com.amazon.map.error.errorCode");
                Log.e(TAG, String.format("Failed to retrieve private key: %s (error_code=%d)", errorMessage, errorCode));
            } else {
                Log.wtf(TAG, "Got null error bundle in MAPCallbackErrorException");
            }
            return null;
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException getting Amazon Token", e);
            // Re-sets the interrupt flag that was cleared when InterruptedException was thrown, so
            // code further up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException getting Amazon Token", e);
            return null;
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException getting Amazon Token", e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception getting Amazon Token", e);
            return null;
        }
    }
}
