package com.amazon.tv.support.metrics.clickstream.model;

/**
 * The data collection service's answer to a clickstream request.
 */
public class ClickStreamResponse {
    public String signature;

    @Override
    public String toString() {
        return "ClickStreamResponse{signature='" + signature + "'}";
    }
}
