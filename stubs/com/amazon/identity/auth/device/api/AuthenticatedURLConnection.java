/*
 * Stand-in for the account service's authenticated connection: a plain connection; the
 * callers add the token themselves.
 */
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AuthenticatedURLConnection {
    private AuthenticatedURLConnection() {
    }

    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
