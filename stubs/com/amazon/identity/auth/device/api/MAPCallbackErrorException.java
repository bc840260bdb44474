/*
 * Stand-in for the account service's error: carries the error bundle.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPCallbackErrorException extends Exception {
    private final Bundle mErrorBundle;

    public MAPCallbackErrorException(Bundle errorBundle) {
        super(errorBundle == null ? null : errorBundle.getString("com.amazon.map.error.errorMessage"));
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }
}
