/*
 * Builds the retry policy for DCS calls with at most three retries, a base timeout of 800 ms and a
 * cap of 5000 ms, all computed by RetryDelayHelper.
 */
package com.amazon.tv.support.common;

import com.amazon.tv.util.RetryDelayHelper;

public abstract class RetryStrategyFactory {
    public static RetryDelayHelper buildDCSRetryStrategy() {
        RetryDelayHelper retry = new RetryDelayHelper.Builder()
                .maxRetry(3)
                .baseTimeout(800L)
                .maxTimeout(5000L)
                .build();
        return retry;
    }
}
