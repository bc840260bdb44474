/*
 * Runs an OAuth-authenticated request against a benefits service off the main thread and reports
 * whether the response lists the requested benefit type. The result has three values: true when a
 * benefit entry's type matches, false when the response parses but nothing matches, and null when
 * there is no account or an error occurs. On the paths through the try, that same value goes to
 * the optional callback, which is called on the background thread, and it is also the task's
 * result.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.config.DeviceInfoBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether the current account has the Prime streaming video benefit.
 */
public class PrimeDetectionTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "PrimeDetectionTask";
    private static final String BENEFITS_TAG = "benefits";
    private static final String TYPE_TAG = "type";
    private static final String BENEFIT_PRIME_VIDEO = "FREE_STREAMING_VIDEO";

    private final ObjectCallback<Boolean> mCallback;
    private final String mUrlBase;
    private final String mMarketPlace;

    public PrimeDetectionTask(Context context,
                              String marketPlace,
                              ObjectCallback<Boolean> callback) {
        // Takes the base URL from the ResourceMgr prime-check resource.
        this(getDefaultPrimeUrl(context), marketPlace, callback);
    }

    public PrimeDetectionTask(String urlBase, String marketPlace) {
        this(urlBase, marketPlace, null);
    }

    public PrimeDetectionTask(String urlBase,
                              String marketPlace,
                              ObjectCallback<Boolean> callback) {
        // Debug logging records the base URL with a Throwable, so the log shows the stack of the
        // code that created the task.
        if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "PrimeDetectionTask: " + urlBase, new Throwable());
        }
        mUrlBase = urlBase;
        mMarketPlace = marketPlace;
        mCallback = callback;
    }

    private static String getDefaultPrimeUrl(Context context) {
        return ResourceMgr.getInstance(context).getString(ResourceMgr.Resource.URI_PRIME_CHECK);
    }

    /**
     * Built fresh on each call from the base URL, the benefit type, the encrypted device type ID
     * and the marketplace, concatenated as given.
     */
    private String getUrl() {
        return mUrlBase + "/benefits/authenticated-customer/benefits?benefitTypes="+ BENEFIT_PRIME_VIDEO +"&deviceType=" +
                DeviceInfoBase.getInstance().getEncryptedDeviceTypeId() + "&m="+ mMarketPlace;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // This return comes before the try, so with no account the result is null and the callback
        // is not called.
        if (!LauncherLibrarySettings.getInstance().hasAmazonAccount()) {
            Log.w(TAG, "Cannot check prime status user has no account");
            return null;
        }
        InputStream responseStream = null;
        Boolean rval = null;
        HttpURLConnection connection = null;
        try {
            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Starting prime check: " + getUrl());
            }

            AuthenticationMethod oAuthMethod = LauncherLibrarySettings.getInstance()
                    .getAuthenticationFactory().newAuthenticationMethod(AuthenticationType.OAuth);
            connection = AuthenticatedURLConnection.openConnection(new URL(getUrl()), oAuthMethod);

            responseStream = connection.getInputStream();
            byte[] byteBuf = IOUtils.toByteArray(responseStream);
            String bufComponent = new String(byteBuf, StandardCharsets.UTF_8);
            JSONObject primeResults = new JSONObject(bufComponent);
            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "doInBackground: " + primeResults);
            }
            // Expects a "benefits" array of objects that each have a "type". The first entry whose
            // type equals the requested benefit gives true, and a fully scanned array with no
            // match gives false. A missing key or a non-object entry throws JSONException and
            // leaves null.
            JSONArray benefits = primeResults.getJSONArray(BENEFITS_TAG);
            for (int i = 0; i < benefits.length(); i++) {
                Object typeEntry = benefits.getJSONObject(i).get(TYPE_TAG);
                if (typeEntry.equals(BENEFIT_PRIME_VIDEO)) {
                    rval = true;
                    break;
                }
            }
            if (rval == null) {
                rval = false;
            }

        } catch (IOException e) {
            Log.e(TAG, "Failed to make a connection to the prime benefit's service", e);
        } catch (ClassCastException e) {
            Log.e(TAG, "Prime benefit's service returned in a format we can't handle properly!", e);
        } catch (JSONException e) {
            Log.e(TAG, "Prime benefit service returned invalid JSON!", e);
        } catch (Throwable e) {
            // Every failure path leaves rval null. Throwables that are not IO, cast or JSON errors
            // also go to UnhandledException.
            UnhandledException.onException(TAG, e);
        } finally {
            // Runs on every path through the try. closeQuietly accepts the null stream left when
            // the connection fails, and the callback receives the same rval that is returned.
            IOUtils.closeQuietly(responseStream);
            if (connection != null) {
                connection.disconnect();
            }
            if (mCallback != null) {
                mCallback.onCallback(rval);
            }
        }

        return rval;
    }
}
