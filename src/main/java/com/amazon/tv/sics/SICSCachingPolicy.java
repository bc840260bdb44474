/*
 * Keeps images for a paging view's region of interest, plus a buffer on each side, requested from
 * an ImageManager. The constructor registers for region and item list changes and loads the
 * initial region. Each change, and each buffer size change, recomputes the index range and loads
 * each item's image, grouped in one SICS transaction when the cache is ready. release unregisters
 * both listeners.
 */
package com.amazon.tv.sics;

import android.util.Log;
import android.widget.Adapter;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.SicsException;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.ItemListListener;
import com.amazon.tv.carousel.PagingView;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.Utils;

/**
 * Caches images for a {@link PagingView} using parameters specified at construction.
 */
public final class SICSCachingPolicy implements ItemListListener, RegionOfInterestListener, Releasable {
	private final ImageManager mImageManager;
    public final PagingView mPagingView;
    public ImageManager.UrlParams mImageParams;

    /**
     * Number of items loaded beyond each end of the region of interest.
     */
    private int mBufferImages = 5;

    /**
     * When true, requests the images of the items in the region of interest from {@link #mImageManager}.
     */
    public boolean mEnabled = true;


    /**
     * Constructs a new {@link SICSCachingPolicy}.
     * @param imageManager the manager that loads the images
     *
     * @param pagingView a single page carousel
     * @param imageParams used to determine the correct image size to return
     */
    public SICSCachingPolicy(ImageManager imageManager, PagingView pagingView, ImageManager.UrlParams imageParams) {
    	mImageManager = imageManager;
        mPagingView = pagingView;
        mPagingView.addRegionOfInterestListener(this);
        mPagingView.addItemListListener(this);
        mImageParams = imageParams;
        // Loads the initial region right away instead of waiting for a change event.
        update();
    }
    
    @Override
    public final void release() {
        mPagingView.removeRegionOfInterestListener(this);
        mPagingView.removeItemListListener(this);
    }

    @Override
    public final void onRegionOfInterestChanged(int first, int last) {
        update(first, last);
    }

    @Override
    public final void onItemListChanged() {
        update();
    }

    public final void setNumBufferImages(int numBufferImages) {
        mBufferImages = numBufferImages;
        update();
    }

    /**
     * Update the image cache by requesting all images currently in the region of interest and any additional
     * images specified by {@link #setNumBufferImages(int)}.
     */
    public final void update() {
        RegionOfInterest roi = mPagingView.getRegionOfInterest();
        update(roi.first, roi.second);
    }
    
    /**
     * A region with first == last is treated as empty. Otherwise it is widened by the buffer and
     * clamped: region 10..14, buffer 5 and 30 items give indices 5 to 18, since the loop excludes
     * end.
     */
    private void update(int first, int last) {
        if (mEnabled) {
            Adapter adapter = mPagingView.getAdapter();
            if (adapter != null) {
                int length = adapter.getCount();

                int start;
                int end;
                if (first == last) {
                    start = 0;
                    end = 0;
                } else {
                    start = first - mBufferImages;
                    end = last + mBufferImages;

                    start = Math.max(0, start);
                    end = Math.min(length, end);
                }

                Adapter itemAdapter = mPagingView.getAdapter();
                if (itemAdapter != null && !itemAdapter.isEmpty()) {
                    int realLength = itemAdapter.getCount();

                    // A wrapped region yields start > end: first 28, last 3, buffer 5 and 30 items
                    // give start 23, end 8, then end 38, visiting indices 23..29 then 0..7.
                    if (start > end) end += realLength;
                    ImageManager imageManager = mImageManager;
                    // The transaction is opened only when the cache is ready, since loadImage just
                    // queues before then. A failed start is logged and loading still proceeds.
                    if (imageManager.mSicsReady) {
                        try {
                            imageManager.mSicsCache.startTransaction("SICSCachingPolicy.loadImages()");
                        } catch (SicsException e) {
                            Log.w(ImageManager.TAG, "Sics exception in ImageManager.startTransaction", e);
                        }
                    }
                    for (int i = start; i < end; ++i) {
                        int realIndex = i % realLength;
                        // Java's % keeps the sign of the dividend, so negative remainders are
                        // shifted back into range.
                        if (realIndex < 0) realIndex += realLength;
                        // Adapter items must be CoverItemProvider instances or this cast throws.
                        CoverItemProvider coverItem = (CoverItemProvider) itemAdapter.getItem(realIndex);
                        if (coverItem != null) {
                    		IFileIdentifier fileIdentifier = Utils.getFileIdentifier(coverItem, mImageParams);
                            imageManager.loadImage(fileIdentifier);
                        }
                    }
                    if (imageManager.mSicsReady) {
                        try {
                            imageManager.mSicsCache.commitTransaction();
                        } catch (SicsException e) {
                            Log.w(ImageManager.TAG, "Sics exception in ImageManager.commitTransaction", e);
                        }
                    }
                }
            }
        }
    }
}
