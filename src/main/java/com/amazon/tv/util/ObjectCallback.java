package com.amazon.tv.util;

/**
 * Interface for a Callback.
 */
public interface ObjectCallback<T> {

    /**
     * May receive null. PrimeDetectionTask passes null when the check fails.
     */
    public void onCallback(T object);
}
