package com.amazon.tv.util;

/**
 * Methods for a pool of objects.
 */
public interface IPool<T> {

    /**
     * Acquire an object from the pool.
     *
     * @return An object.
     */
    T acquire();

    /**
     * Release an object back to the pool.
     *
     * @param object Object to release
     */
    void release(T object);
}
