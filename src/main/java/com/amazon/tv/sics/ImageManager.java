/*
 * Maps image sources to SICS file identifiers, tracks which images are held in memory, and drives
 * their state changes in the SICS cache. getImageId turns a resource name, absolute path or remote
 * URL (rewritten per UrlParams) into a memoized identifier. loadImage then records it in an LRU of
 * loaded images and does one of three things: queues it until the cache is ready, hands it to the
 * resource loader, or attaches an ImageRequest and commits it in a transaction. When the LRU drops
 * an entry, releaseImage demotes the image to Downloaded unless it is pinned. Observers in the
 * ImageDataTable are refreshed when an image is requested as Available and told of eviction when
 * it is requested as NotLoaded or Downloaded.
 */
package com.amazon.tv.sics;

import android.util.Log;
import android.util.LruCache;

import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.util.BiKey;
import com.amazon.tv.util.ImageURLHelper;
import com.amazon.tv.util.ResourceImageLoader;
import com.amazon.tv.util.ServiceRequestPriority;
import com.amazon.tv.util.Utils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Maintains the in-memory cache of images. {@link #getInstance()} returns the shared instance.
 */
public class ImageManager implements ISicsObserver {
    /**
     * Log tag, also used by SICSCachingPolicy for its transaction warnings.
     */
    static final String TAG = ImageManager.class.getSimpleName();

    /**
     * Thirty seconds in milliseconds; ImageDataTable.put clears download start times older than
     * this.
     */
    private final static int DOWNLOAD_METRIC_CUTOFF_MS = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * Returned as is by getInstance, so callers get null until it is assigned.
     */
    private static ImageManager sGlobalImageManager;

    /**
     * @return the singleton instance
     */
    public static ImageManager getInstance() {
        return sGlobalImageManager;
    }

    /**
     * Chooses how getImageId rewrites a remote URL, and is half of the memo key, so one source
     * with two different values yields two distinct identifiers.
     */
    public enum UrlParams {
        /** full sized, usually large image, don't do any processing */
        NONE(0),
        /** not full sized, usually smaller image, appropriate for carousels */
        FOR_CAROUSEL(1),
        /** full sized, usually large image, appropriate for carousels */
        FOR_CAROUSEL_SCALED(2),
        /** image ideal for carousel items that show collages in tile form */
        FOR_CAROUSEL_COLLAGE(3),
        /** image ideal for carousel items that show an image of a person */
        FOR_CAROUSEL_PERSON(4),
        /** full sized, usually large image, appropriate for backgrounds */
        FOR_BACKGROUND(5),
        /** ideal for banner width items */
        FOR_BANNER(6),
        /** ideal for tall (native height) banner items */
        FOR_TALL_BANNER(7);

        @SuppressWarnings("unused")
        private final int id;

        private UrlParams(int id) {
            this.id = id;
        }
    }

    /**
     * Returns the SICS image for the given identifier, or null when the identifier is null, the cache is not ready
     * or the lookup fails.
     *
     * @param imageId
     *
     * @return the image
     */
    public final ISicsImage getSicsImage(IFileIdentifier imageId) {
        ISicsImage sicsImage = null;
        // Before the cache is ready no lookup is made; loadImage and releaseImage use
        // mPendingRequests instead during that time.
        if (imageId != null && mSicsReady) {
            try {
                sicsImage = mSicsCache.get(imageId);
            } catch (SicsException exception) {
                // A failed lookup is logged and reported as null rather than thrown.
                Log.w(TAG, "Sics exception in ImageManager.getSicsImage", exception);
            }
        }

        return sicsImage;
    }

    /**
     * Memo from (source, UrlParams) to the identifier built by getImageId.
     */
    private ImageIdCache mImageIdCache;

    /**
     * mTmpKey is reset and reused for every lookup, so a cache hit allocates no key; stored
     * entries get a fresh BiKey because the shared one is overwritten by the next call.
     */
    private final class ImageIdCache {
        LruCache<BiKey<String, UrlParams>, IFileIdentifier> mCache;
        BiKey<String, UrlParams> mTmpKey;
    }

    /**
     * Returns null for a null or empty source; otherwise returns the memoized identifier or builds
     * one, choosing by source kind: a registered resource, an absolute path, or a remote URL
     * stored under a hashed download filename.
     */
    public final IFileIdentifier getImageId(String source, UrlParams imageParams) {
        IFileIdentifier imageId = null;

        ImageIdCache cache = mImageIdCache;
        if (source != null && !source.isEmpty()) {
            cache.mTmpKey.set(source, imageParams);
            imageId = cache.mCache.get(cache.mTmpKey);
            if (imageId == null) {
                if (mResourceImageLoader.isResourceImage(source)) {
                    // Resource images are wrapped by name with no download filename.
                    imageId = FileIdentifiers.valueOf(source, 0L);
                } else if (source.startsWith("/")) {
                    // For absolute paths the single-argument form is tried first, falling back to
                    // the two-argument form when it gives null.
                    imageId = FileIdentifiers.valueOf(source);
                    if (imageId == null) {
                        imageId = FileIdentifiers.valueOf(source, 0L);
                    }
                } else {
                    String url = source;
                    // FOR_CAROUSEL and FOR_CAROUSEL_SCALED make the same call, since url still
                    // equals source here; FOR_CAROUSEL_COLLAGE halves the height with integer
                    // division (301 gives 150); NONE keeps the URL unchanged.
                    switch (imageParams) {
                        case FOR_CAROUSEL:
                            url = ImageURLHelper.insertDimensionsForHeight(source, mCarouselHeight);
                            break;
                        case FOR_CAROUSEL_SCALED:
                            url = ImageURLHelper.insertDimensionsForHeight(url, mCarouselHeight);
                            break;
                        case FOR_CAROUSEL_COLLAGE:
                            url = ImageURLHelper.insertDimensionsForHeight(url, (mCarouselHeight / 2));
                            break;
                        case FOR_CAROUSEL_PERSON:
                            url = ImageURLHelper.insertProcessingInstruction(source, PERSON_PRESENTER_PROCESSING_INSTRUCTION);
                            break;
                        case FOR_BACKGROUND:
                            // Fixed processing instruction inserted into background image URLs.
                            url = ImageURLHelper.insertProcessingInstruction(source, "UX1600_UY1100_CR0,0,1600,900_SR960,540_");
                            break;
                        case FOR_BANNER:
                            url = ImageURLHelper.insertProcessingInstruction(source, BANNER_PROCESSING_INSTRUCTION);
                            break;
                        case FOR_TALL_BANNER:
                            url = ImageURLHelper.insertProcessingInstruction(source, TALL_BANNER_PROCESSING_INSTRUCTION);
                            break;
                        default:
                            break;
                    }
                    // remote images are stored in the download cache under the MD5 hex of their processed URL
                    String directory = mSicsCache.getConfig().getDlCacheDir().getPath();
                    // The MD5 digest is 16 bytes, so the hex id is exactly 32 chars and the
                    // builder capacity fits exactly: "/cache" + "/" + 32 hex chars + ".jpg" gives
                    // 43 chars.
                    byte[] encodedSource = StringUtils.getBytesUnchecked(url, "UTF-8");
                    char[] id = Hex.encodeHex(DigestUtils.getDigest("MD5").digest(encodedSource));
                    String suffix = Utils.getSuffix(url);
                    StringBuilder filename = new StringBuilder(directory.length() + File.separator.length() + 32 + suffix.length());
                    filename.append(directory).append(File.separator).append(id).append(suffix);
                    // The identifier keeps the processed URL as its source and the hashed path as
                    // its download file.
                    imageId = FileIdentifiers.valueOf(url, filename.toString(), 0L);
                }
                // Keyed by the original source, so a repeat call returns this identifier without
                // rewriting or hashing again.
                cache.mCache.put(new BiKey<String, UrlParams>(source, imageParams), imageId);
            }
        }
        return imageId;
    }

    /**
     * Dimension instructions are computed once when the class loads.
     */
    private static final String BANNER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(1930, 200, false);
    private static final String TALL_BANNER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(2048, 380, false);
    private static final String PERSON_PRESENTER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(219, 351, false);

    /**
     * Per-identifier ImageData map that prunes itself as it is written to.
     */
    public final class ImageDataTable {
        private Map<IFileIdentifier, ImageData> mMap;
        private int mWriteCount;

        public final ImageData get(IFileIdentifier imageId) {
            return mMap.get(imageId);
        }

        /**
         * Calls 1 to 24 only insert; the 25th resets the counter and scans first. The scan clears
         * download timings older than 30 seconds, then removes entries with no observers and no
         * running timing. Because observers are held weakly, an entry whose observers have all
         * been collected becomes removable.
         */
        public final void put(IFileIdentifier imageId, ImageData data) {
            // every 25 writes, expire stale download timings and drop unused entries
            if (++mWriteCount == 25) {
                mWriteCount = 0;

                Iterator<Map.Entry<IFileIdentifier, ImageData>> iterator = mMap.entrySet().iterator();

                // Monotonic milliseconds, the same unit loadImage stamps into downloadStartTime.
                long now = System.nanoTime() / 1000000;
                while (iterator.hasNext()) {
                    Map.Entry<IFileIdentifier, ImageData> entry = iterator.next();
                    IFileIdentifier entryId = entry.getKey();
                    ImageData entryData = entry.getValue();

                    if (entryData.downloadStartTime >= 0 && now - entryData.downloadStartTime > DOWNLOAD_METRIC_CUTOFF_MS) {
                        ImageData theData = mImageData.get(entryId);
                        if (theData != null) theData.downloadStartTime = -1;
                    }

                    if (entryData.observers.isEmpty() && entryData.downloadStartTime < 0) iterator.remove();
                }
            }
            // Inserted after the scan, so the new entry can't be pruned by the call that adds it.
            mMap.put(imageId, data);
        }
    }

    /**
     * Per-image observer set and download timer; a downloadStartTime of -1 means no download is
     * being timed.
     */
    public static final class ImageData {
        /**
         * Each new ImageData takes the next value of this counter as its imageId.
         */
        private static int sNumImageData = 0;

        /**
         * Backed by a WeakHashMap, so being registered here doesn't keep an observer reachable.
         */
        public Set<ImageManagerObserver> observers = Collections.newSetFromMap(new WeakHashMap<ImageManagerObserver, Boolean>());
        public long downloadStartTime = -1;
        public final int imageId;

        public ImageData() {
            imageId = sNumImageData++;
        }
    }
    public ImageDataTable mImageData;
    
    /**
     * Carried as the SICS image's user object from setImageRequest to transactImageFromRequest.
     */
    private final class ImageRequest {
        final long mPriority;
        final SicsImageState mState;
        private int mRetryCount = 0;

        public ImageRequest(long priority, SicsImageState state) {
            mPriority = priority;
            mState = state;
        }
    }

    /**
     * Attaches the requested state and priority to the image; they are applied by
     * {@link #transactImageFromRequest(ISicsImage, String)}.
     *
     * @param sicsImage
     * @param state
     * @param priority
     */
    final void setImageRequest(ISicsImage sicsImage, SicsImageState state, long priority) {
        ImageRequest imageRequest = new ImageRequest(priority, state);
        sicsImage.setUserObject(imageRequest);
    }

    /**
     * Requires a prior setImageRequest on the same image, because the user object is cast to
     * ImageRequest. Priority and state are applied inside one named transaction, then observers
     * are notified by the requested state.
     */
    final void transactImageFromRequest(ISicsImage sicsImage, String name) {
        try {
            mSicsCache.startTransaction(name);
            IFileIdentifier imageId = sicsImage.getFileIdentifier();
            ImageRequest image = (ImageRequest) sicsImage.getUserObject();
            sicsImage.requestPriority(image.mPriority);
            sicsImage.requestImageState(image.mState);

            // Committed before notifying, so the request is submitted by the time observers run.
            mSicsCache.commitTransaction();
            switch (image.mState) {
                case Available:
                    refreshImageDisplay(imageId);
                    break;
                case NotLoaded:
                case Downloaded:
                    ImageData data = mImageData.get(imageId);
                    getSicsImage(imageId);
                    if (data != null && !data.observers.isEmpty()) {
                        // A copy is iterated so observers that add or remove themselves in
                        // onImageEvicted don't disturb the loop.
                        for (ImageManagerObserver observer : new ArrayList<ImageManagerObserver>(data.observers)) {
                            observer.onImageEvicted();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (SicsException exception) {
            Log.w(TAG, "Sics exception in transactImageFromRequest", exception);
        }
    }

    /**
     * Always asks for Available at HIGH priority; the ready, resource and pending branches below
     * still handle other states and priorities.
     */
    public final void loadImage(IFileIdentifier imageId) {
        SicsImageState desiredState = SicsImageState.Available;
        ServiceRequestPriority priority = ServiceRequestPriority.HIGH;
        if (imageId != null) {
            // Check for cache hit first as it is fastest
            if (desiredState != SicsImageState.Available || mLruCache.put(imageId, true) == null) {
                if (desiredState == SicsImageState.Available || desiredState == SicsImageState.Downloaded) mPathToIdMap.put(imageId.getDlFilename(), imageId);
                // Until the cache is ready, requests are queued; repeat calls overwrite the queued
                // params instead of adding entries.
                if (!mSicsReady) {
                    ImageLoadParams imageParams = mPendingRequests.get(imageId);
                    if (imageParams == null) mPendingRequests.put(imageId, new ImageLoadParams(desiredState, priority)); else {
                        imageParams.desiredState = desiredState;
                        imageParams.priority = priority;
                    }
                } else {
                    ISicsImage image = getSicsImage(imageId);
                    String filename = imageId.getFilename();
                    ResourceImageLoader.State resourceImageState = mResourceImageLoader.getImageState(filename);
                    switch (resourceImageState) {
                        case UNREGISTERED:
                        case READY:
                            ImageData data = mImageData.get(imageId);
                            // Timing starts only for a remote (not "/"-prefixed), not yet loaded,
                            // HIGH priority image that isn't already being timed.
                            if (image.getImageState(SicsOperationProgress.Current) == SicsImageState.NotLoaded &&
                                    (desiredState == SicsImageState.Downloaded || desiredState == SicsImageState.Available) &&
                                    !filename.startsWith("/") &&
                                    priority == ServiceRequestPriority.HIGH &&
                                    (data == null || data.downloadStartTime < 0)) {
                                data = mImageData.get(imageId);
                                if (data == null) {
                                    data = new ImageData();
                                    mImageData.put(imageId, data);
                                }
                                // Millisecond stamp later compared with DOWNLOAD_METRIC_CUTOFF_MS
                                // in ImageDataTable.put.
                                data.downloadStartTime = System.nanoTime() / 1000000;
                            }
                            long sicsPriority;
                            // With the counter at 42, HIGH maps to 42, MEDIUM to 41 and anything
                            // else to 0.
                            switch (priority) {
                                case HIGH:
                                    sicsPriority = mCurrentPriority.get();
                                    break;
                                case MEDIUM:
                                    sicsPriority = mCurrentPriority.get() - 1;
                                    break;
                                default:
                                    sicsPriority = 0;
                                    break;
                            }
                            setImageRequest(image, desiredState, sicsPriority);
                            transactImageFromRequest(image, "ImageManager.requestImage");
                            break;
                        // A registered but not yet loaded resource: the first request starts the
                        // load, later ones only update the pending params, so only one load is
                        // started per filename while it is pending.
                        case REGISTERED:
                            ImageLoadParams imageParams = mPendingResourceImages.get(filename);
                            if (imageParams == null) {
                                mPendingResourceImages.put(filename, new ImageLoadParams(desiredState, priority));
                                mResourceImageLoader.load(filename, mResourceImageCallback);
                            } else {
                                imageParams.desiredState = desiredState;
                                imageParams.priority = priority;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Already in the loaded set, so observers only need to redraw.
                refreshImageDisplay(imageId);
            }
        }
    }
    
    private void refreshImageDisplay(IFileIdentifier imageId) {
        ImageData data = mImageData.get(imageId);
        if (data != null) {
            for (ImageManagerObserver observer : data.observers) {
                observer.refreshImageDisplay();
            }
        }
    }

    /**
     * Download filename to identifier, filled for Available and Downloaded requests.
     */
    private Map<String, IFileIdentifier> mPathToIdMap;
    private AtomicLong mCurrentPriority;
    Map<String, ImageLoadParams> mPendingResourceImages;
    private ResourceImageLoader mResourceImageLoader;
    /**
     * Also read by SICSCachingPolicy to decide whether to open a transaction.
     */
    boolean mSicsReady;
    private ResourceImageLoader.Callback mResourceImageCallback;
    Map<IFileIdentifier, ImageLoadParams> mPendingRequests;
    private LoadedImageLruCache mLruCache;
    private int mCarouselHeight;
    ISicsCache mSicsCache;
    PinnedImageList mPinnedImages;

    /**
     * Mutable so a queued request can be updated in place.
     */
    private static final class ImageLoadParams {
        public ServiceRequestPriority priority;
        public SicsImageState desiredState;

        ImageLoadParams(SicsImageState desiredState, ServiceRequestPriority priority) {
            this.desiredState = desiredState;
            this.priority = priority;
        }
    }

    /**
     * Images listed here are skipped by releaseImage.
     */
    private final class PinnedImageList {
        private final class PinnedData {
            public int refCount;
            public IFileIdentifier id;

            @Override
            public final boolean equals(Object object) {
                if (object != this) {
                    if (object == null) return false;
                    if (getClass() != object.getClass()) return false;
                    PinnedData other = (PinnedData) object;
                    if (id == null) {
                        if (other.id != null) return false;
                    } else if (!id.equals(other.id)) return false;
                }
                return true;
            }

            @Override
            public final String toString() {
                return refCount + " references to " + id;
            }
        }

        private ArrayDeque<PinnedData> mPinnedData;

        /**
         * Linear scan calling equals on each stored id, so every entry needs a non-null id.
         */
        public final boolean isPinned(IFileIdentifier imageId) {
            PinnedData data = null;
            Iterator<PinnedData> iter = mPinnedData.iterator();
            while (iter.hasNext()) {
                PinnedData pinnedData = iter.next();
                if (pinnedData.id.equals(imageId)) {
                    data = pinnedData;
                    break;
                }
            }
            boolean pinned = data != null;
            return pinned;
        }
    }

    /**
     * Tracks up to maxSize images loaded to Available. entryRemoved sees a null current value on
     * eviction or removal but not on replacement, so loadImage's put on an existing key releases
     * nothing.
     */
    private final class LoadedImageLruCache extends LruCache<IFileIdentifier, Boolean> {
        @Override
        protected final void entryRemoved(boolean evicted, IFileIdentifier key, Boolean previous, Boolean current) {
            if (current == null) {
                releaseImage(key);
            }
        }

        /**
         * sizeOf isn't overridden, so maxSize counts entries.
         */
        protected LoadedImageLruCache(int maxSize) {
            super(maxSize);
        }
    }

    /**
     * Pinned images are left alone. Before the cache is ready only the queued request is dropped.
     * If a resource load is pending, its params are dropped. Otherwise an Available image is
     * requested as Downloaded at priority 0, which also tells its observers of the eviction.
     */
    private void releaseImage(IFileIdentifier imageId) {
        if (!mPinnedImages.isPinned(imageId)) {
            if (imageId != null && !mPinnedImages.isPinned(imageId)) {
                if (!mSicsReady) {
                    mPendingRequests.remove(imageId);
                } else {
                    ISicsImage sicsImage = getSicsImage(imageId);
                    String filename = sicsImage.getFileIdentifier().getFilename();
                    if (mPendingResourceImages.containsKey(filename)) {
                        mPendingResourceImages.remove(filename);
                    } else {
                        SicsImageState state = sicsImage.getImageState(SicsOperationProgress.Current);
                        if (state == SicsImageState.Available) {
                            setImageRequest(sicsImage, SicsImageState.Downloaded, 0l);
                            transactImageFromRequest(sicsImage, "ImageManager.releaseImage");
                        }
                    }
                }
            }
        }
    }
    
}
