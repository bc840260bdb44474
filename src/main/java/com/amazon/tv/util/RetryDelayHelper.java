/*
 * Computes retry delays of (2^n − 1) times a base interval, capped at a ceiling, from the 1-based
 * retry number passed to getDelayMs or sleep. Instances are immutable and made only through the
 * nested Builder, whose defaults are a 5 ms base, a 30000 ms ceiling, an exponent cap of 13 and an
 * immediate first retry.
 */
package com.amazon.tv.util;

import android.util.Log;

/**
 * Computes exponential back-off delays for requests that are retried automatically.
 *
 */
public class RetryDelayHelper implements IBackOff {
    private static final String TAG = RetryDelayHelper.class.getSimpleName();
    /**
     * Keeps the shift 1 << n a positive int, since 1 << 31 would be negative.
     */
    private static final int MAX_RETRY_LIMIT = 30; // shoot for maximum 2^30;

    private static final long TIMEOUT_ERROR_BASE_MS = 5;

    private static final long TIMEOUT_ERROR_MAX_MS = 30000;

    // Default values
    private static final int MAX_RETRY_COUNT = 13;

    private final long mBaseTimeout;
    private final long mMaxTimeout;
    private final int mMaxRetry;
    private final boolean mFirstRetryImmediate;

    private RetryDelayHelper(final Builder builder) {
        mBaseTimeout = builder.mBaseTimeout;
        mMaxTimeout = builder.mMaxTimeout;
        mMaxRetry = builder.mMaxRetry;
        mFirstRetryImmediate = builder.mFirstRetryImmediate;
    }

    /**
     * With no immediate first retry, retry 1 already waits one base interval, because exponent 1
     * gives 2 − 1 = 1.
     */
    public static RetryDelayHelper getCustomizedForMB(final int maxRetry, final long baseTimeout) {
        Builder builder = new Builder();
        builder.maxRetry(maxRetry).firstRetryImmediate(false).baseTimeout(baseTimeout);

        return builder.build();
    }

    public static RetryDelayHelper getDefault() {
        return new Builder().build();
    }

    @Override
    public long getDelayMs(final int retryCount) {
        // A count of zero or less is logged with a stack trace and gives no delay instead of
        // throwing.
        if (retryCount <= 0) {
            IllegalArgumentException exception =
                    new IllegalArgumentException(
                            "Delay can only be computed if you are retrying. So retryCount has to start at 1.");
            Log.e(TAG, exception.getMessage(), exception);
            return 0;
        }
        int cappedRetry = retryCount;

        // With an immediate first retry, retry 1 uses exponent 0, so (1 − 1) × base gives 0 ms;
        // with the defaults, retry 4 uses exponent 3, giving 7 × 5 = 35 ms.
        if (mFirstRetryImmediate) {
            cappedRetry--;
        }

        int time2n;
        // From the cap on the exponent stays fixed; with the defaults, retry 20 gives 8191 × 5 =
        // 40955 ms, which the ceiling cuts to 30000 ms.
        if (cappedRetry >= mMaxRetry) {
            time2n = 1 << mMaxRetry;
        } else {
            time2n = 1 << cappedRetry;
        }
        // Powers of two are computed with a shift to stay in integer arithmetic.
        return Math.min((time2n - 1) * mBaseTimeout, mMaxTimeout);
    }

    @Override
    public void sleep(final int retryCount) {
        try {
            Thread.sleep(getDelayMs(retryCount));
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the wait just
            // ends early.
            Thread.currentThread().interrupt();
        }

    }

    public static class Builder {
        private long mBaseTimeout = TIMEOUT_ERROR_BASE_MS;
        private long mMaxTimeout = TIMEOUT_ERROR_MAX_MS;
        private int mMaxRetry = MAX_RETRY_COUNT;
        private boolean mFirstRetryImmediate = true;

        public Builder baseTimeout(final long baseTimeout) {
            this.mBaseTimeout = baseTimeout;
            return this;
        }

        public RetryDelayHelper build() {
            return new RetryDelayHelper(this);
        }

        public Builder firstRetryImmediate(final boolean value) {
            this.mFirstRetryImmediate = value;
            return this;
        }

        public Builder maxRetry(final int maxRetry) {
            // Values above the limit are logged and clamped to 30 rather than rejected.
            if (maxRetry > MAX_RETRY_LIMIT) {
                IllegalArgumentException iae =
                        new IllegalArgumentException("Max retry is too big. A limit of " + MAX_RETRY_LIMIT
                                + " is enforced.");
                Log.e(TAG, iae.getMessage(), iae);
                this.mMaxRetry = MAX_RETRY_LIMIT;
            } else {
                this.mMaxRetry = maxRetry;
            }

            return this;
        }

        public Builder maxTimeout(final long maxTimeout) {
            this.mMaxTimeout = maxTimeout;
            return this;
        }
    };
}
