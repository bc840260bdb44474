/*
 * RetryingCallable throws this once the strategy gives no further delay, with no cause attached.
 */
package com.amazon.tv.support.common.exceptions;

public class RetryExhaustionException extends Exception {
    public RetryExhaustionException(String message) {
        super(message);
    }
}
