/*
 * Stand-in for the account service's future: the stand-ins answer at once.
 */
package com.amazon.identity.auth.device.api;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Both gets answer at once, ignoring the timeout that a real future would wait for.
 */
public class MAPFuture<T> {
    private final T mValue;
    private final MAPCallbackErrorException mError;

    MAPFuture(T value, MAPCallbackErrorException error) {
        mValue = value;
        mError = error;
    }

    public T get() throws MAPCallbackErrorException, InterruptedException, ExecutionException {
        if (mError != null) {
            throw mError;
        }
        return mValue;
    }

    public T get(long timeout, TimeUnit unit)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException, TimeoutException {
        return get();
    }
}
