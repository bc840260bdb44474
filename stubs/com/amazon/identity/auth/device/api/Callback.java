/*
 * Stand-in for the account service's callback type; the stand-ins answer through their futures.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
