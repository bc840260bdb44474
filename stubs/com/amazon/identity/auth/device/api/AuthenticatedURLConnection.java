/*
 * Stand-in for the account service's authenticated connection: a plain connection; the
 * callers add the token themselves.
 */
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class AuthenticatedURLConnection {
    private AuthenticatedURLConnection() {
    }

    public static URLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        return url.openConnection();
    }
}
