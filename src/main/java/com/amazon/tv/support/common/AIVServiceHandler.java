/*
 * Builds the parts of a device proxy call. It serializes request objects to JSON with the injected
 * ObjectMapper, assembles a URL-encoded query string that identifies the device, and reads the
 * base proxy URL from resources. Callers join the base URL, their own path and the query string,
 * as DataCollectionServiceHandler does.
 */
package com.amazon.tv.support.common;

import android.os.Build;
import android.util.Log;

import com.amazon.tv.config.DeviceInfoBase;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.utils.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

/**
 * Class with helper methods used to communicate with the AIV device proxy.
 */
public class AIVServiceHandler {
    public static final String TAG = "AIVServiceHandler";

    public final ObjectMapper objectMapper;
    public final ResourceMgr resourceMgr;

    public AIVServiceHandler(ObjectMapper objectMapperInstance, ResourceMgr resourceManager) {
        objectMapper = objectMapperInstance;
        resourceMgr = resourceManager;
    }

    /**
     * Any serialization failure is logged and rethrown unchecked, so this method either returns
     * the mapper's output or throws.
     */
    public String convertToJSON(Object rawObject) {
        String requestStr = "";
        try {
            requestStr = objectMapper.writeValueAsString(rawObject);
        } catch (JsonProcessingException jpe) {
            Log.e(TAG, "Exception processing JSON", jpe);
            throw new RuntimeException(jpe);
        }
        return requestStr;
    }

    /**
     * Lombok rethrows the checked exception declared by URLEncoder.encode without declaring or
     * wrapping it.
     */
    @SneakyThrows
    public String getDeviceProxyRequestParams() {
        String deviceTypeId = URLEncoder.encode(DeviceInfoBase.getInstance().getDeviceType().getDeviceId(),
                StandardCharsets.UTF_8.name());
        // The device id is Build.DEVICE joined directly to the serial with no separator, then
        // encoded.
        String deviceId = URLEncoder.encode(Build.DEVICE + Utils.getSerial(),
                StandardCharsets.UTF_8.name());
        String firmware = URLEncoder.encode(Build.DISPLAY, StandardCharsets.UTF_8.name());
        StringBuilder sb = new StringBuilder();
        // The result starts with '?', so it must follow a path that has no query yet; for values
        // X, Y and Z it yields ?deviceId=X&deviceTypeId=Y&firmware=Z&format=json.
        sb.append("?");
        sb.append("deviceId");
        sb.append("=");
        sb.append(deviceId);
        sb.append("&");
        sb.append("deviceTypeId");
        sb.append("=");
        sb.append(deviceTypeId);
        sb.append("&");
        sb.append("firmware");
        sb.append("=");
        sb.append(firmware);
        sb.append("&");
        sb.append("format");
        sb.append("=json");
        return sb.toString();
    }

    /**
     * The resource value is returned unchanged, and callers append a path to it without inserting
     * any separator.
     */
    public String getDeviceProxyUrl() {
        return resourceMgr.getString("uri_aiv_cdp");
    }
}
