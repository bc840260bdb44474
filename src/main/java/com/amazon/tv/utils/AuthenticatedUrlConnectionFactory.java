/*
 * Opens a connection to a Uri through AuthenticatedURLConnection with the given authentication
 * method, and casts the result to HttpURLConnection.
 */
package com.amazon.tv.utils;

import android.net.Uri;

import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connection of an authenticated request; the caller adds the token header.
 */
public class AuthenticatedUrlConnectionFactory {
    public HttpURLConnection openConnection(Uri uri, AuthenticationMethod authenticationMethod) {
        try {
            return (HttpURLConnection) AuthenticatedURLConnection.openConnection(
                    new URL(uri.toString()), authenticationMethod);
        } catch (IOException e) {
            // Wraps any IOException, including a malformed URL, in UncheckedIOException, so the
            // method declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
