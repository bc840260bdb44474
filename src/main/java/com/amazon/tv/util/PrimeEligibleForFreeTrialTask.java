/*
 * Asks a remote service, over an OAuth-authenticated connection on a background thread, whether
 * the signed-in account may start a free trial, then stores the answer in the launcher settings on
 * the main thread. doInBackground delegates to queryPrimeFreeTrialEligibility, which yields the
 * JSON field customerEligible, or null when there is no account or the request fails.
 * onPostExecute maps anything but true to false before saving, so the stored flag is written after
 * each run.
 */
package com.amazon.tv.util;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.config.DeviceInfoBase;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PrimeEligibleForFreeTrialTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Keeps the first 23 characters of the simple class name, the tag length older Android logging
     * accepts; this name is longer than 23, so substring cannot throw.
     */
    private static final String TAG = PrimeEligibleForFreeTrialTask.class.getSimpleName().substring(0, 23);
    private static final String PRIME_ELIGIBLE = "customerEligible";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonFactory FACTORY = new JsonFactory();
    
    static {
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public PrimeEligibleForFreeTrialTask(String primeHomeUrl, String marketPlace) {
        mUrlBase = primeHomeUrl;
        mMarketPlace = marketPlace;
    }

    /**
     * Returns null without any network call when no account is registered. It also returns null,
     * after logging, when the connection, the read or the JSON parsing fails, or when the field is
     * absent. A non-boolean field value fails the cast inside the try and goes to the Throwable
     * handler.
     */
    private Boolean queryPrimeFreeTrialEligibility() throws IOException {
        if (!LauncherLibrarySettings.getInstance().hasAmazonAccount()) {
            return null;
        }

        if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "queryPrimeFreeTrialEligibility: " + getUrl());
        }
        AuthenticationMethod authMethod = LauncherLibrarySettings.getInstance().getAuthenticationFactory()
                .newAuthenticationMethod(AuthenticationType.OAuth);
        
        JsonParser parser = null;
        HttpURLConnection conn = null;
        try {
            conn = AuthenticatedURLConnection.openConnection(new URL(getUrl()), authMethod);
            parser = FACTORY.createJsonParser(conn.getInputStream());
            Map<String, Object> map = MAPPER.readValue(parser, Map.class);
            return (Boolean)map.get(PRIME_ELIGIBLE);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Prime benefit service returned invalid JSON!", e);
        } catch (IOException e) {
            Log.e(TAG, "Failed to make a connection to the prime benefit's service", e);
        } catch (Throwable e) {
            UnhandledException.onException(TAG, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private final String mUrlBase;
    private final String mMarketPlace;
    
    /**
     * Rebuilt on each call from the base URL, the encrypted device type id and the marketplace,
     * appended without URL encoding; base "B" and marketplace "M" give
     * "B/offers/isCustomerEligible?deviceTypeID=<id>&marketplaceID=M".
     */
    private String getUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(mUrlBase).append("/offers/isCustomerEligible?");
        builder.append("deviceTypeID=").append(DeviceInfoBase.getInstance().getEncryptedDeviceTypeId());
        builder.append("&marketplaceID=").append(mMarketPlace);
        return builder.toString();
    }

    /**
     * Both catches log and turn the failure into false, while a null from the query passes through
     * unchanged.
     */
    @Override
    public Boolean doInBackground(Void... params) {
        try {
            return queryPrimeFreeTrialEligibility();
        } catch (IOException e) {
            Log.e(TAG, "Failed to make a connection to the prime eligible service", e);
        } catch (ClassCastException e) {
            Log.e(TAG, "Prime eligible's service returned in a format we can't handle properly!", e);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean eligible) {
        // Null and false both store false, so a previously saved true is overwritten after each
        // run.
        boolean b = false;
        if (eligible != null && eligible) {
            b = true;
        }
        LauncherLibrarySettings.getInstance().setPrimeFreeTrialEligibility(b);
    }

}
