package com.amazon.tv.util;

import java.util.ArrayDeque;

/**
 * Keeps up to a fixed number of idle objects for reuse. acquire() hands out an idle object, or a
 * new one from the factory when none is idle; release() keeps the object while there is room and
 * drops it otherwise. The pool never calls an object's own release(): pooled objects return
 * themselves to the pool from there.
 */
public class FinitePool<T> implements IPool<T> {
    public interface Factory<T> {
        T create();
    }

    private static final int CAPACITY = 32;

    private final Factory<T> mFactory;
    private final ArrayDeque<T> mIdle = new ArrayDeque<>();

    public FinitePool(Factory<T> factory) {
        mFactory = factory;
    }

    @Override
    public synchronized T acquire() {
        T object = mIdle.pollLast();
        return object != null ? object : mFactory.create();
    }

    @Override
    public synchronized void release(T object) {
        if (mIdle.size() < CAPACITY) {
            mIdle.addLast(object);
        }
    }
}
