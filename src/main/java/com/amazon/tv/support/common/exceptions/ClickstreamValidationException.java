package com.amazon.tv.support.common.exceptions;

/**
 * Thrown when the data collection service does not accept a clickstream record.
 */
public class ClickstreamValidationException extends Exception {
    public ClickstreamValidationException() {

    }

    public ClickstreamValidationException(String message) {
        super(message);
    }
}
