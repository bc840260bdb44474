/*
 * Builds the request URIs and the form body for the one-click preference calls. getServiceUri
 * appends a method path to a base URL read from resources and adds fixed query parameters plus
 * marketplace and device identifiers. The get and set helpers differ only in method path and
 * methodVersion, and the get path also adds one extra flag.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import android.net.Uri;
import android.os.Build;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.tv.utils.Utils;

public abstract class OneClickUrlLibrary {

    /**
     * Building a Uri with only query parameters gives, for ids A and B,
     * "?oneClickInstrumentId=A&oneClickAddressId=B"; removing "?" leaves the form body. Any "?"
     * inside a value is percent-encoded as %3F, so it survives.
     */
    public static String createPostFormString(final String defaultInstrumentId, final String defaultAddressId) {
        String result;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("oneClickInstrumentId",
                    defaultInstrumentId);
            builder.appendQueryParameter("oneClickAddressId",
                    defaultAddressId);
            result = builder.build().toString().replace("?", "");
        } catch (UnsupportedOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * The base URL comes from the resource key uri_aiv_cdp. methodPath is appended already
     * encoded, so its slashes stay as path separators.
     */
    public static Uri getServiceUri(final String methodPath,
                                    final String methodVersion,
                                    final ResourceMgr resourceMgr,
                                    final UserLocationManager userLocationManager,
                                    final DeviceInfo deviceInfo) {
        final String SERVICES_URL_KEY = "uri_aiv_cdp";
        String serviceBaseUrl = resourceMgr.getString(SERVICES_URL_KEY);
        Uri result;


        String marketplaceId = userLocationManager.getUserLocation().getPreferredMarketplace();
        String encryptedDeviceType = deviceInfo.getEncryptedDeviceTypeId();
        // Device model and serial are joined with no separator.
        String deviceId = Build.DEVICE + Utils.getSerial();

        Uri.Builder builder = Uri.parse(serviceBaseUrl).buildUpon();
        builder.appendEncodedPath(methodPath);

        builder.appendQueryParameter("version", "1");
        builder.appendQueryParameter("format", "JSON");
        builder.appendQueryParameter("firmware", "1");
        builder.appendQueryParameter("marketplaceID", marketplaceId);
        builder.appendQueryParameter("deviceID", deviceId);
        builder.appendQueryParameter("deviceTypeID", encryptedDeviceType);
        // The match is on the exact string passed in by getUriForGetOneClickPreferences, so
        // changing that path there means changing it here too.
        if (methodPath.equals("cdp/payments/GetOneClickPreferences")) {
            String showInstrumentsMinusPreference = Boolean.toString(true);
            builder.appendQueryParameter("showInstrumentsMinusPreference",
                    showInstrumentsMinusPreference);
        }
        // A null or empty version leaves the parameter out, which is what the set call relies on.
        if (methodVersion != null && !methodVersion.isEmpty()) {
            builder.appendQueryParameter("methodVersion",
                    methodVersion);
        }
        try {
            result = builder.build();
        } catch (UnsupportedOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    public static Uri getUriForGetOneClickPreferences(final ResourceMgr resourceMgr,
                                                      final UserLocationManager userLocationManager,
                                                      final DeviceInfo deviceInfo) {
        return getServiceUri("cdp/payments/GetOneClickPreferences",
                "GetOneClickPreferences.2",
                resourceMgr,
                userLocationManager,
                deviceInfo);
    }

    public static Uri getUriForSetOneClickPreferences(final ResourceMgr resourceMgr,
                                                      final UserLocationManager userLocationManager,
                                                      final DeviceInfo deviceInfo) {
        // Passing null means no methodVersion parameter is sent for this call.
        return getServiceUri("cdp/payments/SetOneClickPreferences",
                null,
                resourceMgr,
                userLocationManager,
                deviceInfo);
    }
}
