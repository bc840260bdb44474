/*
 * Holds a page set by setPage and hands it to preloadPage when run. isPending reports a page that
 * has been set but not yet handed over.
 */
package com.amazon.tv.util;

import java.util.List;

public class PagePreloadRunnable<T> implements Runnable {
    private final ItemPreloader<T> mPreloader;
    private List<T> mPage;
    private boolean mPending = false;

    public PagePreloadRunnable(ItemPreloader<T> preloader) {
        mPreloader = preloader;
    }

    public boolean isPending() {
        return mPending;
    }

    @Override
    public void run() {
        // A null or empty page returns before mPending is cleared, so isPending stays true.
        if (mPage == null || mPage.isEmpty()) {
            return;
        }

        mPending = false;
        mPreloader.preloadPage(mPage);
    }

    public void setPage(List<T> page) {
        mPage = page;
        mPending = true;
    }
}
