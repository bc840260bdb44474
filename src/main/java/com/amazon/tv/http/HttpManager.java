/*
 * Builds and sends authenticated JSON HTTP requests for the signed-in account and returns response
 * bodies as strings. doGetAndGetResponse and doPostAndGetResponse each open a connection through
 * getDefaultAuthenticatedConnection, which requires a signed-in account, appends the device serial
 * as a query parameter and attaches a bearer token. They then apply method-specific headers, read
 * the body with getHttpResponse and disconnect. The bearer token comes from
 * getParentAccountAccessToken, which combines the directed id from getDirectedId with the active
 * profile of the device's default program. Collaborators are injected once through the constructor
 * and held in final fields.
 */
package com.amazon.tv.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.android.amazonprofile.Profile;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.utils.AccountTypeMapper;
import com.amazon.tv.utils.AuthenticatedUrlConnectionFactory;
import com.amazon.tv.utils.Utils;
import com.amazon.tv.utils.identity.AuthUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class HttpManager {
    public static final String TAG = HttpManager.class.getSimpleName();
    public static final long ACCESS_TOKEN_TIMEOUT_MS = TimeUnit.MILLISECONDS
            .convert(2, TimeUnit.MINUTES);
    /**
     * Matches the underscores in a locale string so getLanguageHeaderValue can replace them with
     * hyphens.
     */
    public static final Pattern COMPILE = Pattern.compile("_");
    public final Context mContext;
    public final AmazonProfileManager mAmazonProfileManager;
    public final MAPAccountManager mMapAccountManager;
    public final MultipleAccountManager mMultipleAccountManager;
    public final AccountTypeMapper mAccountTypeMapper;
    public final TokenManagement mTokenManagement;
    public final AuthUtil.ActorAccessTokenShim mActorAccessTokenShim;
    public final AuthenticationMethodFactory mAuthenticationMethodFactory;
    public final AuthUtil.TokenKeysShim mTokenKeys;
    public final AuthenticatedUrlConnectionFactory
            mAuthenticatedUrlConnectionFactory;

    /**
     * Stores each collaborator as given; nothing is checked or called here, so a null argument
     * only shows up when a method that uses it runs.
     */
    public HttpManager(Context context,
            MAPAccountManager mapAccountManager,
            TokenManagement tokenManagement,
            AuthUtil.TokenKeysShim tokenKeys,
            AmazonProfileManager amazonProfileManager,
            MultipleAccountManager multipleAccountManager,
            AccountTypeMapper accountTypeMapper,
            AuthenticatedUrlConnectionFactory authenticatedUrlConnectionFactory,
            AuthenticationMethodFactory authenticationMethodFactory,
            AuthUtil.ActorAccessTokenShim actorAccessTokenShim) {
        mContext = context;
        mMapAccountManager = mapAccountManager;
        mTokenManagement = tokenManagement;
        mTokenKeys = tokenKeys;
        mAmazonProfileManager = amazonProfileManager;
        mMultipleAccountManager = multipleAccountManager;
        mAccountTypeMapper = accountTypeMapper;
        mAuthenticatedUrlConnectionFactory =
                authenticatedUrlConnectionFactory;
        mAuthenticationMethodFactory = authenticationMethodFactory;
        mActorAccessTokenShim = actorAccessTokenShim;
    }

    /**
     * Any status other than 200, including other 2xx codes such as 201 or 204, becomes an
     * IOException, which SneakyThrows lets propagate although the signature declares none; for
     * example a 404 gives a message ending in "Got response code: 404".
     */
    @SneakyThrows
    public static String getHttpResponse(final HttpURLConnection connection) {
        // Check HTTP error code and throw exception if it's
        // not OK (200)
        final int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Unable to make GET request. "
                    + "Got response code: " + responseCode);
        }
        // Reads the whole body into memory and decodes it as UTF-8, whatever charset the server
        // declares.
        final byte[] bytes = IOUtils.toByteArray(connection.getInputStream());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Locale.US has the string form "en_US", which becomes "en-US"; a language-only locale such as
     * "fr" has no underscore and passes through unchanged.
     */
    public static String getLanguageHeaderValue() {
        // Language should be in a format that looks like "en-US"
        return COMPILE
                .matcher(Locale.getDefault().toString())
                .replaceAll("-");
    }

    /**
     * SneakyThrows lets the ProtocolException from setRequestMethod escape undeclared; this must
     * run before the connection connects, because headers and method can no longer change after
     * that.
     */
    @SneakyThrows
    public static void setGETRequestProperties(
            final HttpURLConnection conn) {
        conn.setRequestProperty("Accept-Language", getLanguageHeaderValue());
        conn.setRequestProperty("accept", "application/json");
        conn.setRequestProperty("x-gasc-enabled", "true");
        conn.setRequestMethod("GET");
    }

    /**
     * Content-Length comes from the caller, so it must equal the number of bytes later written;
     * setDoOutput(true) is what allows getOutputStream to be used for the body.
     */
    public static void setPOSTRequestProperties(
            final HttpURLConnection conn, final long requestContentLength
    ) throws ProtocolException {
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Content-Length",
                String.valueOf(requestContentLength));
        conn.setRequestProperty("Accept-Language", getLanguageHeaderValue());
        conn.setRequestProperty("accept", "application/json");
        conn.setRequestProperty("x-gasc-enabled", "true");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
    }

    /**
     * With no token, which happens when there is no active profile, the request goes out without
     * an Authorization header and only an error is logged; exceptions thrown by getDirectedId
     * reach the caller.
     */
    public final void addAuthorizationHeader(final HttpURLConnection connection) {
        final String parentAccountAccessToken =
                getParentAccountAccessToken();
        if (null != parentAccountAccessToken) {
            connection.addRequestProperty("Authorization", "Bearer " +
                    parentAccountAccessToken);
        } else {
            Log.e(TAG, "Access token is null");
        }
    }

    /**
     * The finally block disconnects on both success and failure; if
     * getDefaultAuthenticatedConnection throws, connection stays null and nothing is disconnected.
     * Errors, including a non-200 status, are not caught here.
     */
    public String doGetAndGetResponse(final Uri endpoint) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = getDefaultAuthenticatedConnection(endpoint);
            setGETRequestProperties(connection);
            Log.d(TAG, "HTTP GET at: " + endpoint);
            final String response = getHttpResponse(connection);
            return response;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    @SneakyThrows
    public String doPostAndGetResponse(final Uri endpoint,
                                       final String postParams) throws IOException {
        OutputStream outputStream = null;
        String responseContent = "";
        HttpURLConnection conn = null;
        try {
            conn = getDefaultAuthenticatedConnection(endpoint);
            // Content-Length must match the number of bytes written
            final byte[] postBytes = postParams.getBytes();
            // Headers and method are set before getOutputStream because obtaining the stream
            // connects and fixes the request; a 10-character ASCII body, for instance, gives a
            // Content-Length of 10.
            setPOSTRequestProperties(conn, postBytes.length);
            outputStream = conn.getOutputStream();
            Log.d(TAG, "POSTING : " + postParams + " at: "
                    + endpoint);
            outputStream.write(postBytes);
            responseContent = getHttpResponse(conn);
        } catch (final IOException e) {
            Log.e(TAG, "IOException trying to get service response.", e);
            throw e;
        } finally {
            // A failure to close the stream is ignored so that disconnect still runs.
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (final IOException ignored) {
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
        return responseContent;
    }

    public HttpURLConnection getDefaultAuthenticatedConnection(
            final Uri endpoint) {
        // Sign-in is checked before any token or network work, so a null or empty account id fails
        // fast with an unchecked exception.
        if (StringUtils.isEmpty(mMapAccountManager.getAccount())) {
            Log.e(TAG, "Not signed in to amazon account.");
            throw new RuntimeException("Not signed into amazon account");
        }

        final AuthenticationMethod authenticationMethod =
                mAuthenticationMethodFactory
                        .newAuthenticationMethod(AuthenticationType.OAuth);
        // Keeps any query parameters already on the endpoint and appends deviceId set to the
        // device serial.
        final Uri.Builder uriBuilder = endpoint.buildUpon();
        uriBuilder.appendQueryParameter("deviceId", Utils.getSerial());
        final HttpURLConnection connection = mAuthenticatedUrlConnectionFactory
                .openConnection(uriBuilder.build(), authenticationMethod);
        addAuthorizationHeader(connection);
        // The read timeout is 4 s and the connect timeout is 5 s; exceeding either surfaces as an
        // IOException once the response is read.
        connection.setReadTimeout(4000);
        connection.setConnectTimeout(5000);
        return connection;
    }

    /**
     * Prefers the account mapped to primary profile index 0 and falls back to the device's MAP
     * account; it throws only when both are null or empty.
     */
    public final String getDirectedId() {
        String directedId = mMultipleAccountManager.getAccountForMapping(
                mAccountTypeMapper.createPrimaryMappingForProfile(0));
        if (directedId == null || directedId.isEmpty()) {
            directedId = mMapAccountManager.getAccount();
            if (directedId == null || directedId.isEmpty()) {
                throw new RuntimeException("User is not associated"
                        + " with an amazon account!");
            }
        }
        return directedId;
    }

    /**
     * getDirectedId runs first, so a missing account throws before the profile is looked at.
     * Returns null after logging when there is no active profile for the default program or its
     * profile id is null or empty.
     */
    public final String getParentAccountAccessToken() {
        final String directedId = getDirectedId();
        final Profile parentProfile =
                mAmazonProfileManager.getActiveProfileForProgramId(
                        mAmazonProfileManager.getDefaultProgramIdOnDevice());
        if (parentProfile != null &&
                parentProfile.getProfileId() != null &&
                !parentProfile.getProfileId().isEmpty()) {
            return mActorAccessTokenShim.getAccessToken(mTokenManagement,
                    mTokenKeys, mContext, directedId,
                    parentProfile.getProfileId());
        } else {
            Log.e(TAG, "There is no active profile!");
            return null;
        }
    }
}
