/*
 * Stand-in for the device metrics (DCM) client's error.
 */
package com.amazon.client.metrics;

public class MetricsException extends Exception {
    public MetricsException(String message) {
        super(message);
    }
}
