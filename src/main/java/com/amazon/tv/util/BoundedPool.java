/*
 * Keeps released objects for reuse, up to maxCapacity. acquire() takes the oldest pooled object,
 * or calls the subclass's create() when the pool is empty. release() stores the object back while
 * there is room. The list is guarded by its own monitor, and create() and o.release() run outside
 * that lock.
 */
package com.amazon.tv.util;

import java.util.ArrayList;
import java.util.List;

public abstract class BoundedPool<T extends Releasable>
        implements IPool<T> {
    private final int mMaxCapacity;
    private final List<T> mPool;

    public BoundedPool(final int initialCapacity, final int maxCapacity) {
        if (initialCapacity > maxCapacity) {
            throw new IllegalArgumentException("initialCapacity cannot be greater than maxCapacity");
        }
        mMaxCapacity = maxCapacity;
        mPool = new ArrayList<>(initialCapacity);
    }

    public abstract T create();

    public int getCurrentPoolSize() {
        synchronized (mPool) {
            return mPool.size();
        }
    }

    public int getMaxCapacity() {
        return mMaxCapacity;
    }

    @Override
    public T acquire() {
        synchronized (mPool) {
            if (!mPool.isEmpty()) {
                return mPool.remove(0);
            }
        }

        return create();
    }

    @Override
    public void release(final T o) {
        boolean added = false;
        synchronized (mPool) {
            // Once the pool is full, extra objects are released rather than stored, so a
            // maxCapacity of 0 releases every object.
            if (mPool.size() < mMaxCapacity) {
                added = mPool.add(o);
            }
        }

        if (!added) {
            o.release();
        }
    }

}
