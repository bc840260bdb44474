/*
 * Counts onCallback calls atomically and forwards only at one exact count.
 */
package com.amazon.tv.util;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decorator around ObjectCallback that only invokes the delegate once the expected
 * number of callbacks has been received.
 */
public class LatchObjectCallback<T> implements ObjectCallback<T> {

    private static final String TAG = LatchObjectCallback.class.getSimpleName();

    private final ObjectCallback<T> mDelegate;
    private final AtomicInteger mNumCalls;
    private final int mExpectedNumCalls;

    public LatchObjectCallback(ObjectCallback<T> delegate, int expectedNumCalls) {
        mDelegate = delegate;
        mExpectedNumCalls = expectedNumCalls;
        mNumCalls = new AtomicInteger(0);
    }

    @Override
    public void onCallback(T object) {
        // incrementAndGet gives each concurrent caller a distinct count, so only one call can
        // match. With 3 expected, the third call forwards its object and the first, second and
        // fourth are dropped. A zero or negative expected count is never matched.
        int numCalls = mNumCalls.incrementAndGet();
        if (numCalls != mExpectedNumCalls) {
            Log.i(TAG, "Not calling delegate callback as " + numCalls + " does not equal " +
                    mExpectedNumCalls);
            return;
        }

        mDelegate.onCallback(object);
    }
}
