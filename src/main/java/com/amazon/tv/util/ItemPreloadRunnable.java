/*
 * Runnable that passes the item last given to setSelectedItem to preloadItem. It passes null if no
 * item was set.
 */
package com.amazon.tv.util;

public class ItemPreloadRunnable<T> implements Runnable {
    private final ItemPreloader<T> mPreloader;
    private T mSelectedId;

    public ItemPreloadRunnable(ItemPreloader<T> preloader) {
        mPreloader = preloader;
    }

    @Override
    public void run() {
        mPreloader.preloadItem(mSelectedId);
    }

    public void setSelectedItem(T selectedId) {
        mSelectedId = selectedId;
    }
}
