/*
 * Runs a Callable until it succeeds. Only exceptions whose exact class is listed are retried, and
 * the wait between attempts comes from a RetryDelayHelper.
 */
package com.amazon.tv.support.common;

import android.util.Log;

import com.amazon.tv.support.common.exceptions.NonRetryableException;
import com.amazon.tv.support.common.exceptions.RetryExhaustionException;
import com.amazon.tv.util.RetryDelayHelper;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class RetryingCallable {
    public static final String TAG =
            "com.amazon.tv.support.common.RetryingCallable";

    public static Object retryingCall(Callable callable, RetryDelayHelper retryStrategy, List retryableExceptions)
            throws NonRetryableException, RetryExhaustionException {
        Object response;
        long millisToWait = 0;
        int retryAttempt = 0;
        while (true) {
            try {
                // The first attempt sleeps 0 ms, and each later one sleeps the delay computed
                // after the previous failure.
                Thread.sleep(millisToWait);
                response = callable.call();
                break;
            } catch (Exception e) {
                // Matching uses the exact class, so subclasses of a listed exception are not
                // retried. An InterruptedException from the sleep is caught here too and handled
                // like any other exception.
                if (!retryableExceptions.contains(e.getClass())) {
                    Log.e(TAG, "RetryAttempt: " + retryAttempt + ". Exception from callable.", e);
                    throw new NonRetryableException("Non retryable exception from callable", e);
                } else {
                    retryAttempt += 1;
                    millisToWait = retryStrategy.getDelayMs(retryAttempt);

                    // A non-positive delay means exhaustion; for example, if getDelayMs(3) returns
                    // 0, three calls were made and no fourth follows.
                    if (millisToWait <= 0) {
                        Log.e(TAG, "Callable Failed. No retries remaining");
                        throw new RetryExhaustionException("All retries finished");
                    }
                }
            }
        }
        return response;
    }
}
