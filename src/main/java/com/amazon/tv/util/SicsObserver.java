package com.amazon.tv.util;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.sics.ImageManagerObserver;

/**
 * This class allows subclasses to observe an image by simply specifying the image Id of
 * the image they want to observe rather than manually interacting with the {@link ImageManager}
 * class.
 *
 * Subclasses can define their behaviour for when the image state changes, is evicted from the
 * cache and shows/hides an image. The observer itself merely subscribed to the Image manager
 * to receive updates, triggers the callbacks and tries to avoid issues with sub-views receiving
 * phantom events and new image with the same ID be placed into the same view multiple times.
 */
public abstract class SicsObserver implements ImageManagerObserver {

    private final String TAG = SicsObserver.class.getSimpleName();
    protected final ImageManager mImageManager;
    private IFileIdentifier mObservingImage;
    private IFileIdentifier mLastShownImage;

    public SicsObserver(ImageManager imageManager) {
        mImageManager = imageManager;
    }

    /**
     * Gets the ISicsImage currently observed
     * @return ISicsImage The image currently observed
     */
    public final ISicsImage getObservingImage() {
        return mImageManager.getSicsImage(mObservingImage);
    }

    /**
     * Starts observing the given image identifier, the previous image is un-registered from (if it was not null)
     * and the appropriate callbacks immediately executed for the image state.
     *
     * @param imageId The identifier of the image to observe, if it is the same as the already observed it
     *                is merely refreshed and not un-registered or re-registered.
     */
    public final void observeImageState(IFileIdentifier imageId) {
        // On a new id, this observer first leaves the old image's observers. It then joins the new
        // one, creating its ImageData entry on first use.
        if (!sameImageId(mObservingImage, imageId)) {
            if (mObservingImage != null) {
                deregisterImageObservation();
            }
            // A null id leaves nothing observed; the refresh below then hides the image.
            mObservingImage = imageId;
            if (mObservingImage != null) {
                ImageManager.ImageData data = mImageManager.mImageData.get(mObservingImage);
                if (data == null) {
                    data = new ImageManager.ImageData();
                    mImageManager.mImageData.put(mObservingImage, data);
                }
                data.observers.add(this);
            }
        }

        // Runs even when the id is unchanged, so calling again with the same id re-evaluates the
        // display.
        refreshImageDisplay();
    }

    /**
     * Stops observing the previous image, if it was not null, and re-evaluates whether the previous
     * image should now be hidden.
     */
    public final void deregisterImageObservation() {
        if (mObservingImage != null) {
            ImageManager.ImageData data = mImageManager.mImageData.get(mObservingImage);
            if (data != null) {
                data.observers.remove(this);
            }
            // Cleared before the refresh, so the display is re-evaluated with no observed image.
            mObservingImage = null;
        }

        refreshImageDisplay();
    }

    /**
     * The image being observed has been evicted from the cache, so immediately hide it.
     */
    @Override
    public final void onImageEvicted() {
        // Hides without a readiness check and clears the last-shown id, so a later refresh can
        // show the image again.
        refreshImageDisplay(false);
    }

    /**
     * An event has occurred on the image being observed, and the state may have changed.
     */
    @Override
    public final void refreshImageDisplay() {
        refreshImageDisplay(true);
    }

    /**
     * Re-evaluates the state of the observed image's display and whether the image should be re-shown.
     * @param checkReady If true then isDrawableReady will be called if necessary, if false then
     *                   hides the image without un-registering the observation.
     */
    private void refreshImageDisplay(boolean checkReady) {
        // Hiding clears mLastShownImage. The next ready refresh therefore calls showImage again
        // instead of skipping it.
        if (!checkReady || !isDrawableReady()) {
            hideImage();
            mLastShownImage = null;
        } else if (!sameImageId(mLastShownImage, mObservingImage)) {
            // Cleared before showImage, so a failed show leaves no record and the next refresh
            // retries.
            mLastShownImage = null;
            if (showImage()) {
                mLastShownImage = mObservingImage;
            }
        }
    }

    private static boolean sameImageId(IFileIdentifier id1, IFileIdentifier id2) {
        // Null-safe equality: two nulls match, but null and a non-null id do not.
        return id1 == id2 || (id1 != null && id1.equals(id2));
    }

    /**
     * Determines whether the observed image is available in every operation state and valid.
     *
     * @return True if the observed image can be drawn.
     */
    public final boolean isDrawableReady() {
        final IFileIdentifier imageId = mObservingImage;
        final ISicsImage sicsImage = mImageManager.getSicsImage(imageId);
        
        // The Current, Pending and Request stages must all be Available and the image must be
        // valid. Any other state in any stage hides the image.
        return sicsImage != null
               && sicsImage.getImageState(SicsOperationProgress.Current) == SicsImageState.Available
               && sicsImage.getImageState(SicsOperationProgress.Pending) == SicsImageState.Available
               && sicsImage.getImageState(SicsOperationProgress.Request) == SicsImageState.Available
               && sicsImage.isValid();
    }

    /**
     * Hide the currently observed image.
     */
    protected abstract void hideImage();

    /**
     * Show the image currently being observed.
     * @return true if the image is successfully shown, false if there is an error
     */
    protected abstract boolean showImage();
}
