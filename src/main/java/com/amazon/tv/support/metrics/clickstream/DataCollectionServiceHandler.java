/*
 * Sends one clickstream request to the device proxy and parses the reply. AIVServiceHandler
 * supplies the JSON serialization, base URL and query string, HttpManager performs the POST, and
 * this class's own ObjectMapper decodes the body.
 */
package com.amazon.tv.support.metrics.clickstream;

import android.net.Uri;
import android.util.Log;

import com.amazon.tv.http.HttpManager;
import com.amazon.tv.support.common.AIVServiceHandler;
import com.amazon.tv.support.metrics.clickstream.model.ClickStreamRequest;
import com.amazon.tv.support.metrics.clickstream.model.ClickStreamResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

public class DataCollectionServiceHandler {
    public static final String TAG =
            "DataCollectionServiceHandler";
    public final HttpManager httpManager;
    public final ObjectMapper objectMapper;
    public final AIVServiceHandler aivServiceHandler;

    public DataCollectionServiceHandler(HttpManager httpManager,
            ObjectMapper objectMapperInstance, AIVServiceHandler handler) {
        this.httpManager = httpManager;
        this.objectMapper = objectMapperInstance;
        this.aivServiceHandler = handler;
    }

    /**
     * Lombok lets checked exceptions from the HTTP call or JSON parsing escape without being
     * declared, so callers only see them as Exception.
     */
    @SneakyThrows
    public ClickStreamResponse recordMetrics(ClickStreamRequest clickStreamRequest) {

        String requestJson = aivServiceHandler.convertToJSON(clickStreamRequest);

        // The URL is base, path and query joined with nothing between them; for a base ending in
        // '/', this gives .../cdp/usage/Clickstream?deviceId=...&format=json.
        Uri uri = Uri.parse(aivServiceHandler.getDeviceProxyUrl() +
                "cdp/usage/Clickstream" + aivServiceHandler.getDeviceProxyRequestParams());

        String jsonString = httpManager
                .doPostAndGetResponse(uri, requestJson);
        Log.i(TAG, "DataCollectionService returned : " + jsonString);
        // Parsing errors in the reply are propagated to the caller
        return objectMapper.readValue(jsonString, ClickStreamResponse.class);
    }
}
