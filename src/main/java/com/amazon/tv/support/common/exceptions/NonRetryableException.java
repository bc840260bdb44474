/*
 * RetryingCallable throws this, wrapping the first exception whose class is not listed as
 * retryable.
 */
package com.amazon.tv.support.common.exceptions;

public class NonRetryableException extends Exception {
    public NonRetryableException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
