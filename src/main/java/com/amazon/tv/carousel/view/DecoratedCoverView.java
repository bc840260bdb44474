package com.amazon.tv.carousel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Adapter;

import com.amazon.android.graphics.drawable.DirectTextureDrawable;
import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.ItemListListener;
import com.amazon.tv.carousel.MissingImageFactory;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.PagingView;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;
import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;
import com.amazon.tv.carousel.decorations.BannerDecoration;
import com.amazon.tv.carousel.decorations.ShadowDecoration;
import com.amazon.tv.carousel.decorations.ViewDecoration;
import com.amazon.tv.carousel.decorations.ViewDecorator;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.sics.SICSCachingPolicy;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.SicsObserver;
import com.amazon.tv.util.Utils;
import com.amazon.tv.view.DimmingColorFilter;
import com.amazon.tv.view.FocusedShimmerGradient;
import com.amazon.tv.view.FocusedShimmerView;
import com.amazon.tv.view.ViewLTR;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A view to display covers. This view can also display itself as a stack or a
 * collage of covers, depending on what its {@link CoverItemProvider}'s
 * {@link CoverItemProvider#isStack()} or {@link CoverItemProvider#isCollage()}
 * methods return.
 * <p>
 * The cover may be decorated with dimming and user interface decorations.
 * Dimming is achieved through a {@link ColorFilter} with a variable alpha
 * channel, and decorations derive from the {@link ViewDecoration} class.
 * Normally one uses a {@link ViewDecorator} to manage which decorations
 * {@link DecoratedCoverView} should display, and which decorations not to, but
 * other management techniques can be used as well.
 * <p>
 * The cover's default width can be set through setDefaultCoverWidth();
 * setScaleType() determines how an image is sized.
 */
@SuppressLint("ViewConstructor")
public class DecoratedCoverView extends ViewLTR implements PagingView, ICarouselItemView, Releasable {
    private final static String TAG = DecoratedCoverView.class.getSimpleName();

    public static enum ScaleType {
        /** Scale the image to fill the view. The aspect ratio might not be preserved */
        FIT_XY,

        /** Fill the view with the image, preserving aspect ratio. The image may be clipped */
        CENTER_CROP,
    }

    /** The provider used by the view. */
    protected CoverItemProvider<?> mItem;

    /** Description of a cover image stored */
    private static final class ImageData {
        /** The image drawable */
        public Drawable drawable = null;

        /** The bounds in which the drawable is drawn */
        public Rect drawableBounds;

        /** The transform used to draw the drawable */
        public Matrix imageTransform;

        /** The SICS observer used to load the drawable */
        public DCVSicsObserver sicsObserver;

        /** When this flag is set, draw an appicon background */
        public boolean scaleDownImage;

        /** Constructor */
        public ImageData(DCVSicsObserver sicsObserver) {
            this.sicsObserver   = sicsObserver;
            this.drawableBounds = null;
            this.imageTransform = null;
            // Set in setImageDrawable from the item's request and a sample of the image's pixels.
            this.scaleDownImage  = false;
        }
    }

    /** Creates a view without a context. */
    protected DecoratedCoverView() { super(null); }

    /** True if this view has been released */
    private boolean mIsReleased;

    /** Applicable image scaling */
    protected ScaleType mScaleType;

    /** SICS manager to load images with */
    private ImageManager mImageManager;

    /** URL parameters used to resolve the cover images */
    private ImageManager.UrlParams mImageUrlParams;

    /** Max number of images in stack/collage. See {@link #getDefaultStackSize()} */
    private int mMaxImages;

    /** Number of images in current stack (<= MaxImages) */
    private int mStackSize;

    /** Used to resolve resources */
    private Resources mResources;

    /** Resources to use for decorating */
    private ViewDecorator mDecorator;

    /** When the decorated cover image is selected, it will reveal part of the next cover in the stack */
    private int mRevealedSpacing;

    /** This value is added to mRevealedSpacing to increase the amount of space between cover stack images. */
    private int mCollapsedSpacing;

    /** Default cover width, used when no image size is known. */
    private float mDefaultCoverWidth;

    /** Bound for the top-level image; all other images in the stack will be relative to this one */
    private Rect mCoverBounds;

    /** Copy of the cover bounds used to draw decorations */
    private Rect mCachedCoverBounds;

    /** Temp variable to store computed drawable bounds */
    private Rect mTempDrawableBounds;

    /** True if this cover is selected */
    private boolean mSelected;

    /** You cannot play the FocusedAnimation on this cover until the image is loaded. This bit tracks its state. */
    private boolean mDelayFocusAnimation;

    /** This color filter will dim the appearance of the view as Carousel scrolls past it. */
    private DimmingColorFilter mDimmingColorFilter;

    /** Data for each image in the cover stack. */
    private ArrayList<ImageData> mImageData;

    /** Data for each image background in the cover stack */
    private ArrayList<ImageData> mMissingImageBackgroundImageData;

    /** Index of this cover in its adapter, or -1. */
    private int mAdapterIndex;

    /** Used to retreive the appropriate assets for covers without images. */
    private MissingImageFactory mMissingImageFactory;

    /** Future for the appicon background */
    private static Future<Drawable> sAppIconBackgroundFuture;

    /** Reduction amount for the appicon background */
    private static float sAppIconReductionAmount = 0.9f;

    /** Used to observe images and update this view when images downloads are completed. */
    private SICSCachingPolicy mSics;

    private static Rect sViewPadding = new Rect();

    private static NinePatchDrawable sStackShadowDrawable;

    private static float sShadowWidth;

    /** True while the top image is missing, so that its arrival starts a fade in */
    private boolean mRequestFadeIn;

    /** Image fade in animation pending */
    boolean mFadeInAnimPending;

    /** Current image fade in animation */
    private Animation mFadeInAnimation;

    /** By default, stack size is 3 */
    public static int getDefaultStackSize() { return 3; }

    /**
     * Any non-null drawable is treated as this view's own, so invalidation and scheduling
     * callbacks from cover and decoration drawables are honoured.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who != null;
    }

    /** Release this view's references */
    @Override
    public final void release() {
        // The flag is set first so invalidate, requestLayout and requestCarouselUpdate become
        // no-ops. Slots beyond mStackSize were already deregistered by updateImage. refreshImages,
        // setItem and updateImage clear the flag.
        mIsReleased = true;
        for (int i = 0; i < mStackSize; i++) {
            mImageData.get(i).sicsObserver.deregisterImageObservation();
            mMissingImageBackgroundImageData.get(i).sicsObserver.deregisterImageObservation();
        }
        if (mFadeInAnimation != null) {
            mFadeInAnimation.release();
            mFadeInAnimation = null;
        }
    }

    public void setUse2dListShadows(boolean use2dListShadows) {
        mShadowDecoration.mUse2dListShadows = use2dListShadows;
    }

    public void setScaleType(ScaleType value) {
        if (value == mScaleType) {
            return;
        }

        mScaleType = value;
        // Transforms are rebuilt before the carousel relayout so the new mode is drawn at once.
        updateAllImageTransforms();
        requestCarouselUpdate();
    }

    /**
     * Sets the default cover width for this view.  This value is used to determine
     * canvas size when unspecified and when the image drawable isn't present.
     */
    public void setDefaultCoverWidth(float width) {
        // onMeasure falls back to this width when the top image is missing.
        mDefaultCoverWidth = width;
        requestCarouselUpdate();
    }

    /** Returns the current scale type mode */
    public ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Sets a drawable image to be drawn with a cover at a specified stack index. When isMissingImageBackground is
     * true, the background image is set.
     */
    public final void setImageDrawable(final Drawable newDrawable, int stackIndex, boolean isMissingImageBackground) {
        // stackIndex must be below the size of the chosen list. setItem grows both lists to
        // mMaxImages.
        ImageData imageData =
                isMissingImageBackground ? mMissingImageBackgroundImageData.get(stackIndex) : mImageData.get(stackIndex);

        // Clearing an empty slot needs no redraw.
        if (newDrawable == null && imageData.drawable == null) {
            return;
        }

        boolean requestUpdate = false;
        final Drawable oldDrawable = imageData.drawable;
        // A fade-in is only set up for the top image (index 0) arriving after onDraw saw it
        // missing. The animation itself is created in onDraw, so it starts when the image is first
        // shown.
        if (newDrawable != null && stackIndex == 0 && mRequestFadeIn) {
            // force a full layout update for this frame
            mRequestFadeIn = false;
            // tell onDraw to setup a fade in for this.
            mFadeInAnimPending = true;
            requestUpdate = true;
        } else if (newDrawable != oldDrawable) {
            requestUpdate = true;
        }
        imageData.drawable = newDrawable;
        CoverItemProvider<?> item = getCoverItemProvider(stackIndex);
        if (item != null && item.scaleSemiTransparentImageDown()) {
            imageData.scaleDownImage = checkIfDrawableHasTransparentPixel(newDrawable);
        } else {
            imageData.scaleDownImage = false;
        }
        // Background drawables get no transform. onDraw centres them at their intrinsic size
        // inside the cover image's bounds.
        if (!isMissingImageBackground) {
            updateImageTransform(imageData, stackIndex);
        }

        if (imageData.drawable != null) {
            // updateColorFilters only reapplies filters when getColorFilter returns a different
            // object, so a drawable that arrives between changes would stay undimmed unless it
            // gets the current filter here.
            imageData.drawable.setColorFilter(mDimmingColorFilter.getColorFilter(getFadeInAlpha()));
        }

        if (requestUpdate) {
            requestCarouselUpdate();
        } else {
            invalidate();
        }

        // The parent carousel is invalidated even when only this view needed a redraw, but never
        // after release.
        if (!mIsReleased) {
            ViewParent parent = getParent();
            if (parent instanceof CarouselView) {
                ((CarouselView) parent).invalidate();
            }
        }
    }

    /**
     * The method is looked up once per class load. A null value routes every check through the
     * buffer path.
     */
    private static Method sFullyTransparent22Method = null;
    static {
        try {
            sFullyTransparent22Method = DirectTextureDrawable.class.getDeclaredMethod("fullyTransparent22");
        }
        catch (Exception e) {
            sFullyTransparent22Method = null;
            Log.d(TAG, "DirectTextureDrawable.fullyTransparent22 fast path unavailable");
        }
    }

    /**
     * Returns true only when the pixel sampled at (2, 2) reads as fully transparent. A null
     * drawable, a drawable of another type or an image without alpha gives false.
     */
    private static boolean checkIfDrawableHasTransparentPixel(Drawable drawable) {
        boolean isAppIcon = false;
        if (drawable != null) {
            if ((Object) drawable instanceof DirectTextureDrawable) {
                DirectTextureDrawable dt = (DirectTextureDrawable) (Object) drawable;
                boolean handled = false;
                // The reflected method is preferred. Any failure invoking it falls back to reading
                // the pixel buffer.
                if (sFullyTransparent22Method != null) {
                    try {
                        Object res = sFullyTransparent22Method.invoke(dt);
                        isAppIcon = (Boolean)res;
                        handled = true;
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Error invoking DirectTextureDrawable.fullyTransparent22",e);
                    }
                }
                if (!handled) {
                    if (dt.hasAlpha()) {
                        int pos;
                        int format = dt.getTexture().getPixelFormat();
                        int pixelStride = dt.getPixelStride();
                        int byteStride = dt.getByteStride();
                        int pixel = 0xFFFFFFFF;
                        // The buffer is unlocked before its pixel is evaluated. Only format 1 is
                        // sampled; other formats keep the opaque default and give false.
                        ByteBuffer buffer = dt.lockBuffer();
                        switch (format) {
                        case 1:
                            // Pixel at (2, 2)
                            pos = pixelStride + pixelStride + byteStride + byteStride;
                            pixel = buffer.getInt(pos);
                            break;
                        default:
                            break;
                        }
                        dt.unlockBuffer();
                        isAppIcon = isPixelFullyTransparent(pixel, format);
                    }
                }
            }
            else if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
                // The width and height checks keep getPixel(2, 2) inside a bitmap of at least 3x3.
                if (bm.hasAlpha() && bm.getHeight() > 2 && bm.getWidth() > 2) {
                    isAppIcon = (bm.getPixel(2, 2) & 0xFF000000) == 0;
                }
            }
        }
        return isAppIcon;
    }

    /**
     * For format 1 the pixel counts as transparent when its low byte is zero. Every other format
     * returns false.
     */
    private static boolean isPixelFullyTransparent(int pixel, int format) {
        switch (format) {
        case 1:
            return (pixel & 0xFF) == 0;
        default:
            break;
        }
        return false;
    }

    private boolean isStack() {
        return mItem != null && mItem.isStack();
    }

    private boolean isCollage() {
        return mItem != null && mItem.isCollage();
    }

    /** Adapter for stacks and stack covers to collapse the stack for use within a collage */
    @Override
    public Adapter getAdapter() {
        return mStackAdapter;
    }

    /** Reloads the images of this cover. */
    @Override
    public final void refreshImages() {
        // Clears the released flag so the reload can trigger layout again.
        mIsReleased = false;
        updateImage();
    }

    /** Adapter for stacks and stack covers to collapse the stack for use within a collage */
    protected CarouselAdapter1D<?> mStackAdapter;

    /** Observer to monitor stack changes */
    private StackDataSetObserver mDataSetObserver;

    private static ShadowDecoration sDummyShadowDecoration = null;
    private        ShadowDecoration mShadowDecoration;

    static private boolean sNonHwAcceleratedRenderingLogged = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        CoverLoadPolicy loadPolicy = getLoadPolicy();

        // A finished fade is dropped first so getFadeInAlpha returns 255 for the rest of this
        // frame.
        if (mFadeInAnimation != null && mFadeInAnimation.isComplete()) {
            mFadeInAnimation.release();
            mFadeInAnimation = null;
        }

        // A running fade keeps requesting frames.
        boolean requestUpdate = mFadeInAnimation != null;
        boolean imageDrawn = false;

        // Decorations receive a copy, so any change they make cannot reach mCoverBounds.
        mCachedCoverBounds.set(mCoverBounds);

        // are we waiting on a stack image to be set?
        mRequestFadeIn = mImageData.get(0).drawable == null;
        updateColorFilters();

        // Nothing is drawn, not even decorations, until the top image exists and the load policy
        // allows it.
        if (mStackSize > 0 && mImageData.get(0).drawable != null && canShowImage(loadPolicy)) {
            // the Ui is ready for its first pass; setup the fade in transition if there is one requested.
            if (mFadeInAnimPending) {
                mFadeInAnimPending = false;
                mFadeInAnimation = Arrive.transition(0.3f, 0.0f, 1.0f, mFadeInAnimation);
            }

            imageDrawn = true;
            // Draw drawables, bottom-up
            for (int i = mStackSize - 1; i >= 0; i--) {
                ImageData imageData = mImageData.get(i);
                Drawable drawable = imageData.drawable;
                if (drawable == null) {
                    continue;
                }

                CoverItemProvider<?> item = getCoverItemProvider(i);
                getDrawableBounds(i, drawable, mTempDrawableBounds);
                // In a stack, a lower image is clipped to start at the right edge of the image
                // drawn over it, so only its revealed strip is painted.
                if (i != 0 && !isCollage()) {
                    Rect overlayedImageBounds = mImageData.get(i - 1).drawableBounds;
                    if (overlayedImageBounds != null) {
                        mTempDrawableBounds.left = overlayedImageBounds.right;
                    }
                }
                // Each image's clip and transform are undone by the matching restore below.
                canvas.save();
                canvas.clipRect(mCoverBounds);
                canvas.clipRect(mTempDrawableBounds);
                Rect bounds = imageData.drawableBounds;

                // drawableBounds is non-null here because setImageDrawable ran
                // updateImageTransform for this non-null drawable. For 300-wide bounds and a
                // 100-wide background, left is 100 and right 200. A background wider than the
                // bounds is clamped to start at 0.
                final boolean showMissingImageOverlay = item != null && item.showMissingImage();
                if (showMissingImageOverlay) {
                    // Draw missing image overlay.
                    Drawable bg = mMissingImageBackgroundImageData.get(i).drawable;
                    if (bg != null) {
                        canvas.drawColor(mResources.getColor(R.color.tv_cover_missing_image_bg));
                        // Center the image.
                        final int bgLeft =
                                Math.max(0, bounds.left + (bounds.width() / 2 - bg.getIntrinsicWidth() / 2));
                        final int bgTop =
                                Math.max(0, bounds.top + (bounds.height() / 2 - bg.getIntrinsicHeight() / 2));
                        final int bgRight = bgLeft + bg.getIntrinsicWidth();
                        final int bgBottom = bgTop + bg.getIntrinsicHeight();
                        bg.setBounds(bgLeft, bgTop, bgRight, bgBottom);
                        bg.draw(canvas);
                    }
                }

                // Draw image
                Matrix transform = imageData.imageTransform;
                // Collage images ignore the transform.
                if (!isCollage() && transform != null) {
                    canvas.concat(transform);
                }
                // 230 of 255 is about 90% opacity. The fade-in alpha is not applied to covers with
                // the missing-image overlay.
                if (showMissingImageOverlay) {
                    // Set transparency for cover.
                    drawable.setAlpha(230);
                } else {
                    // Apply the fade in alpha.
                    int fadeInAlpha = getFadeInAlpha();
                    // Any partial alpha keeps frames coming until the fade completes.
                    requestUpdate |= fadeInAlpha != 255;
                    drawable.setAlpha(fadeInAlpha);
                }
                Context context = getContext();

                // preload the app icon background on first draw.
                if (sAppIconBackgroundFuture == null) {
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        throw new RuntimeException(
                                "Preloading must be triggered from the main thread to prevent race conditions.");
                    }
                    ExecutorService exect =
                            AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED);

                    // Captured in a final local so the anonymous Callable can read it on the
                    // executor thread.
                    final Resources resources = context.getResources(); // need to final this as its accessed by a thread.
                    sAppIconBackgroundFuture = exect.submit(new Callable<Drawable>() {
                        public Drawable call() throws Exception {
                            return resources.getDrawable(R.drawable.app_tile);
                        }
                    });

                    // trigger creation of the FocusedShimmerView.
                    FocusedShimmerView.getInstance(context);
                }

                // A null result skips the app-icon treatment for this frame.
                Drawable icon_bg = (Drawable) Utils.getFromFuture(sAppIconBackgroundFuture);

                // The app-icon background fills the full bounds and the image is inset to 90% of
                // each side. For bounds of 200x100 the image is 180x90, offset 10 px left and 5 px
                // down. The 0.05 margins equal (1 - 0.9) / 2, so the inset stays centred only
                // while sAppIconReductionAmount is 0.9.
                if (imageData.scaleDownImage && icon_bg != null) {
                    icon_bg.setColorFilter(mDimmingColorFilter.getColorFilter(getFadeInAlpha()));
                    icon_bg.setBounds(bounds);
                    icon_bg.draw(canvas);

                    final int w = (int)(bounds.width() * sAppIconReductionAmount);
                    final int h = (int)(bounds.height() * sAppIconReductionAmount);

                    final int top = bounds.top + (int)(bounds.height() * 0.05f);
                    final int left = bounds.left + (int)(bounds.width() * 0.05f);
                    drawable.setBounds(left, top, left + w, top + h);
                }
                else {
                    drawable.setBounds(bounds);
                }

                if (!sNonHwAcceleratedRenderingLogged && !canvas.isHardwareAccelerated()) {
                    Log.wtf(TAG, "DecoratedCoverView drawing to a non-hardware accelerated canvas. UI performance may be severely degraded.");
                    sNonHwAcceleratedRenderingLogged = true;
                }

                drawable.draw(canvas);
                canvas.restore();
                // A shadow strip is drawn along the right edge of every stack image except the
                // bottom one. It starts 1 px inside the edge and is drawn after restore, so the
                // image clip does not cut it off.
                if (!isCollage() && i != mStackSize - 1) {
                    // Dereferenced with no null check whenever a non-collage stack holds more than
                    // one image, so it must be set before such a draw.
                    sStackShadowDrawable.setBounds(
                            mTempDrawableBounds.right - 1, mTempDrawableBounds.top,
                            mTempDrawableBounds.right - 1 + (int)sShadowWidth, mTempDrawableBounds.bottom);
                    sStackShadowDrawable.draw(canvas);
                }
            }
            // Decorations and the shadow are drawn only on frames that drew the cover images.
            mDecorator.drawDecorations(canvas, mCachedCoverBounds);
            // Consume the decorator's invalidation flag.
            if (mDecorator.mInvalidated) {
                mDecorator.mInvalidated = false;
                requestUpdate = true;
            }
        }
        if (imageDrawn) {
            mShadowDecoration.mAlpha = getFadeInAlpha();
            mShadowDecoration.draw(canvas, mCachedCoverBounds);
            // Resets the copy in case the shadow draw changed the rectangle it was given.
            mCachedCoverBounds.set(mCoverBounds);
        }

        // don't draw cover focus shim animations if the cover isn't focused.
        boolean animate = FocusedShimmerGradient.isEnabled();
        animate = animate && isSelected() && hasWindowFocus();
        // A non-null parent is cast to CarouselView, so with shimmer enabled this view must sit
        // directly under a CarouselView.
        animate = animate && getParent() != null && ((CarouselView) getParent()).hasFocus();
        animate = animate && ((CarouselView) getParent()).mIsEntered;
        // The shimmer runs only on a fully selected, undimmed cover in a focused, entered
        // carousel.
        animate = animate && getDimmedAmount() == 0.0f && getSelectedAmount() == 1.0f;
        if (animate) {
            final FocusedShimmerView focusedShimmerView = FocusedShimmerView.getInstance(getContext());
            if (focusedShimmerView != null && isImageLoaded() && imageDrawn) {
                // The shimmer waits until the fade-in has finished.
                if (mFadeInAnimation == null || mFadeInAnimation.isComplete()) {
                    // start the animation if necessary
                    if (focusedShimmerView.getParentView() != this) {
                        playFocusedAnimation();
                    }
                    // draw the animation
                    focusedShimmerView.draw(canvas);

                    // keep drawing frames while the shimmer is running.
                    postInvalidateOnAnimation();
                }
            }
        }

        // Ensure that view is invalidated if we haven't drawn everything.
        if (requestUpdate) {
            invalidate();
        }
    }

    /** Gets the appropriate {@link CoverItemProvider} for a given stack index. */
    private CoverItemProvider<?> getCoverItemProvider(int stackIndex) {
        // A stack reads each index from its adapter and gets null when there is none. Every other
        // item, collage included, returns mItem for all indices.
        CoverItemProvider<?> item = null;
        if (isStack()) {
            if (mStackAdapter != null) {
                item = (CoverItemProvider<?>) mStackAdapter.getItem(stackIndex);
            }
        } else {
            item = mItem;
        }
        return item;
    }

    /** The view used when an image fails to load. */
    private BannerDecoration mMissingImageDecoration;

    /**
     * Sets missing image for the cover. If the current carousel item is a stack, missing image syle does not apply.
     */
    private void setMissingImage(CoverItemProvider<?> item, ImageData imageData) {
        // The factory's placeholder is loaded and observed into the given slot. A banner with the
        // item's title is added only for non-stack items with a title, and only when the decorator
        // has no BannerDecoration of its own.
        IFileIdentifier image = mMissingImageFactory.getMissingImage();
        mImageManager.loadImage(image);
        imageData.sicsObserver.observeImageState(image);
        // Set Missing Image layer.
        if (!isStack() && item != null && item.getTitle() != null) {
            if (mMissingImageDecoration == null) {
                // Set missing image decoration if no banner decoration is present.
                boolean hasBanner = false;
                for (ViewDecoration decoration : mDecorator.mDecorations) {
                    if (decoration instanceof BannerDecoration) {
                        hasBanner = true;
                        break;
                    }
                }
                if (!hasBanner) {
                    mMissingImageDecoration = BannerDecoration.acquire(getContext());
                    // An acquired banner may already be in the list. Removing it first keeps it
                    // from being added twice.
                    if (mDecorator.mDecorations.contains(mMissingImageDecoration)) {
                        mDecorator.mDecorations.remove(mMissingImageDecoration);
                    }
                    // Uses the decorator's current filter so the banner dims along with the rest
                    // of the cover.
                    mMissingImageDecoration.setColorFilter(mDecorator.mColorFilter);
                    mDecorator.mDecorations.add(mMissingImageDecoration);
                }
            }

            if (mMissingImageDecoration != null) {
                // An acquired banner can carry state from earlier use, so every field shown is
                // reset.
                mMissingImageDecoration.mTitleText = item.getTitle();
                // Clear any subtitle or icon previously set.
                mMissingImageDecoration.mSubtitleText = null;
                mMissingImageDecoration.mShowIcon = false;
                mMissingImageDecoration.mUseDetailsLayout = false;
                mMissingImageDecoration.mButtonPaintAlpha = 0xFF;
                mMissingImageDecoration.stopAnimatingIcon();
            }
        }
    }

    /**
     * Safe to call repeatedly; it does nothing once the banner is gone.
     */
    private void removeMissingImageDecorations() {
        if (mMissingImageDecoration != null) {
            mDecorator.mDecorations.remove(mMissingImageDecoration);
            mMissingImageDecoration.release();
            mMissingImageDecoration = null;
        }
    }

    /**
     * Returns the bounds used to draw the current drawable image
     */
    public Rect getCoverBounds() {
        // Returns the live rectangle, not a copy. Changing it changes drawing and transforms.
        return mCoverBounds;
    }

    /** Get the current decorator. */
    public ViewDecorator getDecorator() {
        // If a custom decorator is installed, remove existing missing image decorations.
        removeMissingImageDecorations();
        return mDecorator;
    }

    @Override
    public final boolean setDimmedAmount(float amount) {
        // Redraws only when the dimming filter reports a change.
        if (mDimmingColorFilter.setDimmedAmount(amount)) {
            updateColorFilters();
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public float getDimmedAmount() {
        return mDimmingColorFilter.mDimAmount;
    }

    /** Selects the shadow style for the carousel mode */
    public void setMode(CarouselAdapter1DMode mode) {
        // Modes other than ONE_D and TWO_D leave the shadow style as it is.
        switch (mode) {
            case ONE_D:
                this.setUse2dListShadows(false);
                break;
            case TWO_D:
                setUse2dListShadows(true);
                break;
        }
    }

    public float getSelectedAmount() {
        return mShadowDecoration.mSelectedAmount;
    }

    public void set2DSelectAmount(float amt) {
        mShadowDecoration.getSelectedAlpha();
        // The selected amount also widens stack spacing in getDrawableBounds and onMeasure.
        mShadowDecoration.mSelectedAmount = amt;
        mShadowDecoration.getSelectedAlpha();
    }

    /** Updates the color filter applied to the drawables to reflect the most current color settings. */
    private void updateColorFilters() {
        // Update decorator color filter.
        ColorFilter currentColorFilter = mDecorator.mColorFilter;
        ColorFilter newColorFilter = mDimmingColorFilter.getColorFilter(getFadeInAlpha());

        // Filters are compared by identity. Work happens only when getColorFilter returns a
        // different object.
        if (currentColorFilter != newColorFilter) {
            mDecorator.setColorFilter(newColorFilter);
            // Dim all images.
            for (int i = mStackSize - 1; i >= 0; i--) {
                Drawable drawable = mImageData.get(i).drawable;
                if (drawable != null) {
                    drawable.setColorFilter(newColorFilter);
                }
                drawable = mMissingImageBackgroundImageData.get(i).drawable;
                if (drawable != null) {
                    drawable.setColorFilter(newColorFilter);
                }
            }
        }
    }

    /**
     * Updates the image transformation matrices for all images.
     */
    private void updateAllImageTransforms() {
        // Covers every allocated slot, including slots beyond mStackSize.
        for (int i = 0; i < mImageData.size(); i++) {
            updateImageTransform(mImageData.get(i), i);
        }
    }

    /**
     * Updates the image transformation matrix for a given index. This is called as a result of switching from
     * different image scaling modes.
     */
    private void updateImageTransform(ImageData imageData, int index) {
        Drawable drawable = imageData.drawable;
        // A missing drawable clears the transform but keeps the old drawableBounds.
        if (drawable == null) {
            imageData.imageTransform = null;
            return;
        }

        // Determine which bounds to use.
        getDrawableBounds(Math.max(0, index), drawable, mTempDrawableBounds);

        // Get intrinsic drawable and rect dimensions.
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        int rwidth = mTempDrawableBounds.right - mTempDrawableBounds.left;
        int rheight = mTempDrawableBounds.bottom - mTempDrawableBounds.top;

        // Retrieve or allocate a Rect for the image bounds.
        Rect bounds = imageData.drawableBounds;
        if (bounds == null) {
            bounds = new Rect();
            imageData.drawableBounds = bounds;
        }

        if (mScaleType == ScaleType.FIT_XY) {
            // Fit to frame regardless of aspect.
            bounds.set(mTempDrawableBounds);
            imageData.imageTransform = null;
        } else {
            // Scaling and/ or cropping images are handled by computing a
            // transformation matrix.
            bounds.set(0, 0, dwidth, dheight);
            Matrix transform = imageData.imageTransform;
            if (transform == null) {
                transform = new Matrix();
            } else {
                transform.reset();
            }

            // CENTER_CROP is the only supported scaling mode at the moment.
            if (mScaleType == ScaleType.CENTER_CROP) {
                float dx = mTempDrawableBounds.left;
                float dy = mTempDrawableBounds.top;
                float scale;

                // If the drawable aspect is larger than the rect
                // aspect...
                if (dwidth * rheight > rwidth * dheight) {
                    // ...scale to match the height.
                    scale = (float) rheight / (float) dheight;

                    // ... and center horizontally.
                    dx += (rwidth - (dwidth * scale)) * 0.5f;
                } else {
                    // ...scale to match the width.
                    scale = (float) rwidth / (float) dwidth;

                    // ... and center vertically.
                    dy += (rheight - (dheight * scale)) * 0.5f;
                }

                // Apply scale translation matrix.
                transform.setScale(scale, scale);

                // Round the translation to the nearest pixel.
                transform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            }
            imageData.imageTransform = transform;
        }
    }

    /**
     * Returns the rectangular bounds of the drawable for the stack index.
     */
    private void getDrawableBounds(int index, Drawable drawable, Rect outBounds) {

        if (isCollage()) {
            int halfWidth = mCoverBounds.width() / 2;
            int halfHeight = mCoverBounds.height() / 2;

            // A 2x2 grid: index 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. On a
            // 200x300 cover, index 3 starts at (100, 150). An odd width loses a pixel to integer
            // halving.
            int left = mCoverBounds.left + (index % 2) * halfWidth;
            int top = mCoverBounds.top + (index / 2) * halfHeight;

            outBounds.set(left, top, left + halfWidth, top + halfHeight);
        } else {
            float selectedAmount = getSelectedAmount();
            final int stackBounds;
            final int imgBounds;
            // The step between stack images is mCollapsedSpacing plus the revealed spacing scaled
            // by the selected amount, truncated. With collapsed 4, revealed 10 and selected 0.5
            // the step is 9. In a stack of 3, index 0 ends 18 px short of the right edge and index
            // 2 reaches it.
            stackBounds = index * (mCollapsedSpacing + (int)(mRevealedSpacing * selectedAmount));
            imgBounds = (mStackSize - 1 - index) * (mCollapsedSpacing + (int)(mRevealedSpacing * selectedAmount));

            int right = mCoverBounds.right - imgBounds;

            int left;
            // Covers below the top one keep their own aspect ratio, aligned to the right edge.
            if (drawable != null && index > 0) {
                left = right - (int) Math.ceil(((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight()
                        * mCoverBounds.height());
            } else {
                left = mCoverBounds.left + stackBounds;
            }

            outBounds.set(left, mCoverBounds.top, right, mCoverBounds.bottom);
        }
    }

    /** Whether this DecoratedCoverView is selected. */
    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /** Mark this DecoratedCoverView as selected or not, and start or stop the focused animation. */
    @Override
    public void setSelected(boolean selected) {
        // The accessibility event fires only on a real change. The shimmer starts only on a
        // false-to-true transition and stops only on the reverse.
        boolean isSelected = mSelected;
        mSelected = selected;
        // Check if accessibility mode is enabled
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        // Fire an accessibility event only if accessibility is enabled
        if (mSelected != isSelected && manager != null && manager.isEnabled()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }

        if (!isSelected && selected) {
            playFocusedAnimation();
        } else if (isSelected && !selected) {
            stopFocusedAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && isSelected()) {
            playFocusedAnimation();
        } else {
            stopFocusedAnimation();
        }
    }

    /** Start the FocusedAnimation on this cover */
    public final void playFocusedAnimation() {
        // Casts the parent like onDraw does. If the images are not loaded yet, the play is
        // deferred to onMeasure.
        if (FocusedShimmerGradient.isEnabled()) {
            final FocusedShimmerView focusedShimmerView = FocusedShimmerView.getInstance(getContext());
            boolean animate = focusedShimmerView != null && isSelected() && hasWindowFocus();
            animate = animate && getParent() != null  && ((CarouselView) getParent()).hasFocus();
            animate = animate && ((CarouselView) getParent()).mIsEntered;
            if (animate) {
                if (isImageLoaded() && !mDelayFocusAnimation) {
                    focusedShimmerView.attemptLayout(
                        mCoverBounds.left, mCoverBounds.top, mCoverBounds.right, mCoverBounds.bottom);
                    focusedShimmerView.setupAndPlayAnimation(this, 400, 32, 640);
                } else {
                    mDelayFocusAnimation = true;//the actual play will occur in onMeasure
                }
            }
        }
    }

    /** Stop the FocusedAnimation on this cover, if it's playing. */
    public final void stopFocusedAnimation() {
        if (FocusedShimmerGradient.isEnabled()) {
            final FocusedShimmerView focusedShimmerView = FocusedShimmerView.getInstance(getContext());
            if (focusedShimmerView != null && focusedShimmerView.getParentView() == this) {
                focusedShimmerView.stopAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mwidth = MeasureSpec.getMode(widthMeasureSpec);
        int mheight = MeasureSpec.getMode(heightMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec) - sViewPadding.left - sViewPadding.right;
        int hsize = MeasureSpec.getSize(heightMeasureSpec) - sViewPadding.bottom - sViewPadding.top;

        // The top cover image, if any.
        Drawable currentDrawable = mStackSize == 0 ? null : mImageData.get(0).drawable;

        float aspectRatio = -1f;
        if (currentDrawable != null) {
            aspectRatio = ((float) currentDrawable.getIntrinsicWidth()) / currentDrawable.getIntrinsicHeight();
        }
        int xSize, ySize;
        if ((mwidth == MeasureSpec.EXACTLY) && (mheight == MeasureSpec.EXACTLY)) {
            // Both dimensions provided.
            xSize = wsize;
            ySize = hsize;
        } else if (mwidth != MeasureSpec.UNSPECIFIED) {
            // Width has been specified (but not height) - go ahead and calculate height.
            if (!(aspectRatio > 0)) {
                // With no usable image, the derived side equals mDefaultCoverWidth. A width of 200
                // and a default of 300 give a ratio of 200/300 and a height of 300.
                aspectRatio = wsize / mDefaultCoverWidth;
            }
            xSize = wsize;
            ySize = (int) Math.ceil(xSize / aspectRatio);
        } else if (mheight != MeasureSpec.UNSPECIFIED) {
            // Height has been specified (but not width) - go ahead and calculate
            // width.
            if (!(aspectRatio > 0)) {
                aspectRatio = mDefaultCoverWidth / hsize;
            }
            ySize = hsize;
            xSize = (int) Math.ceil(ySize * aspectRatio);
        } else {
            // Neither dimension has been specified.
            xSize = currentDrawable == null ? (int) mDefaultCoverWidth : currentDrawable.getIntrinsicWidth();
            ySize = currentDrawable == null ? (int) mDefaultCoverWidth : currentDrawable.getIntrinsicHeight();
        }

        // Widen the bounds to fit the covers stacked behind the top one.
        if (currentDrawable != null && !isCollage()) {
            // Adds one spacing step per image behind the top one. Three images with collapsed 4,
            // revealed 10 and selected 1 add 2 * 14 = 28 px. The float sum is truncated when added
            // to the int.
            xSize += Math.max(0, mStackSize - 1) * (mCollapsedSpacing + mRevealedSpacing * getSelectedAmount());
        }

        // mCoverBounds must be set before updateAllImageTransforms below, because transforms and
        // stack bounds are computed from it.
        mCoverBounds.top = sViewPadding.top;
        mCoverBounds.left = sViewPadding.left;
        mCoverBounds.bottom = sViewPadding.top + ySize;
        mCoverBounds.right = sViewPadding.left + xSize;

        int measuredWidth = xSize + sViewPadding.left + sViewPadding.right;
        int measuredHeight = ySize + sViewPadding.bottom + sViewPadding.top;

        // Compared before setMeasuredDimension overwrites the previous measured size.
        boolean requestLayout = (measuredWidth != getMeasuredWidth() || measuredHeight != getMeasuredHeight());

        setMeasuredDimension(measuredWidth, measuredHeight);

        updateAllImageTransforms();
        invalidate();

        // Picks up a shimmer that playFocusedAnimation deferred until the images loaded, and
        // re-lays out the shimmer when the size changed.
        if ((mDelayFocusAnimation || requestLayout) && isImageLoaded()) {
            mDelayFocusAnimation = false;
            playFocusedAnimation();
        }
    }

    /** Returns true if the load policy allows this cover's image to be shown. */
    private boolean canShowImage(CoverLoadPolicy loadPolicy) {
        // A cover with no adapter index is always shown. Otherwise the policy decides only when it
        // loads left to right.
        return mAdapterIndex < 0 || !loadPolicy.getLoadLeftToRight() || loadPolicy.canShowImage(mAdapterIndex);
    }

    /**
     * For example, an update value of 0.5 gives 127.
     */
    private int getFadeInAlpha() {
        // [0-255]
        return mFadeInAnimation == null ? 255 : (int)(mFadeInAnimation.update() * 255f);
    }

    /**
     * Returns true if and only if this cover has loaded all of its images.
     */
    public final boolean isImageLoaded() {
        boolean loaded = true;
        for (int i = 0; i < mStackSize; i++) {
            if (mImageData.get(i).drawable == null) {
                loaded = false;
                break;
            }
        }
        // An empty stack never counts as loaded.
        return loaded && (mStackSize > 0);
    }

    /**
     * Returns true if and only if this cover has loaded all of its images and the image is within load policy.
     */
    public final boolean isImageDrawn() {
        return isImageLoaded() && canShowImage(getLoadPolicy());
    }

    /** If this cover is inside a Carousel, request that the Carousel be updated. */
    private void requestCarouselUpdate() {
        // Inside a carousel, the carousel drives layout and forceLayout only marks this view.
        // Elsewhere a normal layout pass is requested. Nothing happens after release.
        if (!mIsReleased) {
            ViewParent parent = getParent();
            if (parent instanceof CarouselView) {
                CarouselView carousel = (CarouselView) parent;
                carousel.requestUpdate();
                forceLayout();
            } else {
                requestLayout();
            }
        }
    }

    @Override
    public void invalidate() {
        // Suppressed after release.
        if (!mIsReleased) {
            super.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        // Suppressed after release.
        if (!mIsReleased) {
            super.requestLayout();
        }
    }

    /** Methods for PagingView Interface... do nothing */
    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {}

    public OnCategoryChangeListener getOnCategoryChangeListener() {
        return null;
    }

    @Override
    public final void addRegionOfInterestListener(RegionOfInterestListener listener) {}

    @Override
    public final void removeRegionOfInterestListener(RegionOfInterestListener listener) {}

    @Override
    public final void addItemListListener(ItemListListener listener) {}

    @Override
    public final void removeItemListListener(ItemListListener listener) {}

    /** Region covering the whole stack */
    private RegionOfInterest mRegionOfInterest;

    @Override
    public RegionOfInterest getRegionOfInterest() {
        // The region always spans the whole stack, [0, mStackSize). The same object is returned
        // and overwritten on each call.
        mRegionOfInterest.first = 0;
        mRegionOfInterest.second = mStackSize;
        return mRegionOfInterest;
    }

    /**
     * Free preloaded resources. This should be called when preloaded resources is no longer needed.
     */
    public static void trimPreload() {
        // The next onDraw that reaches an image submits a fresh load.
        sAppIconBackgroundFuture = null;
    }

    /** Set the item provider for this cover */
    public void setItem(CoverItemProvider<?> item) {
        mIsReleased = false;
        // The old adapter's observer is detached first so it cannot update this view for the new
        // item.
        if (mStackAdapter != null) {
            mStackAdapter.unregisterDataSetObserver(mDataSetObserver);
            mStackAdapter = null;
        }
        mItem = null;
        mAdapterIndex = -1;
        mStackSize = 0;
        mFadeInAnimPending = false;

        removeMissingImageDecorations();
        mItem = item;
        mAdapterIndex = -1;
        // A collage has four grid slots and a stack three. Slots only grow and are added in pairs,
        // so both lists always have the same length.
        mMaxImages = isCollage() ? 4 : 3;
        for (int i = mImageData.size(); i < mMaxImages; i++) {
            mImageData.add(new ImageData(new DCVSicsObserver(mImageManager, i, false)));
            mMissingImageBackgroundImageData.add(new ImageData(new DCVSicsObserver(mImageManager, i, true)));
        }

        // mStackSize must be current before updateImage walks the stack.
        updateItemCount();

        // Switch the URL params between collage and regular covers.
        if (mImageUrlParams == ImageManager.UrlParams.FOR_CAROUSEL && isCollage()) {
            mImageUrlParams = ImageManager.UrlParams.FOR_CAROUSEL_COLLAGE;
        } else if (mImageUrlParams == ImageManager.UrlParams.FOR_CAROUSEL_COLLAGE && !isCollage()) {
            mImageUrlParams = ImageManager.UrlParams.FOR_CAROUSEL;
        }
        mSics.mImageParams = mImageUrlParams;
        updateImage();
        setContentDescription(mItem != null ? mItem.getTitle() : null);
    }

    /** Returns the item that this cover currently displays. */
    public CoverItemProvider<?> getItem() {
        return mItem;
    }

    /**
     * Updates {@link #mStackSize} to reflect the current number of covers.
     */
    public final void updateItemCount() {
        if (isStack() || isCollage()) {
            // Clamped to mMaxImages. A stack or collage with no adapter has size 0.
            mStackSize =  (mStackAdapter != null ? Math.min(mStackAdapter.getCount(), mMaxImages) : 0);
        } else {
            mStackSize = mItem != null ? 1 : 0;
        }
    }

    /**
     * Updates the image according to the current item provider and image loading parameters. In a stack image, all
     * images inside {@link #mStackSize} will be loaded; in a regular image, only the main image will be loaded.
     */
    public final void updateImage() {
        mIsReleased = false;
        removeMissingImageDecorations();
        if (isStack()) {
            mSics.update();
        }

        // Load images inside the stack.
        for (int i = 0; i < mStackSize; i++) {
            CoverItemProvider<?> item = getCoverItemProvider(i);
            IFileIdentifier image =  null;
            if (item != null) {
                image = Utils.getFileIdentifier(item, mImageUrlParams);
            }
            // With no item or no image identifier, both observers are cleared. An item that exists
            // still gets the placeholder.
            if (item == null || image == null) {
                mImageData.get(i).sicsObserver.deregisterImageObservation();
                mMissingImageBackgroundImageData.get(i).sicsObserver.deregisterImageObservation();

                if (item != null) {
                    setMissingImage(item, mImageData.get(i));
                }
                continue;
            }
            // The placeholder fills the main slot while the item's real image is observed as the
            // background.
            if (item.showMissingImage()) {
                setMissingImage(item, mImageData.get(i));
                // observe the item's image as the missing image background
                mMissingImageBackgroundImageData.get(i).sicsObserver.observeImageState(image);
            } else {
                mMissingImageBackgroundImageData.get(i).sicsObserver.deregisterImageObservation();
                mImageData.get(i).sicsObserver.observeImageState(image);
                // A load is requested only while some slot still lacks a drawable.
                if (!isImageLoaded()) {
                    mImageManager.loadImage(image);
                }
            }
        }

        // Cancel remaining drawables.
        for (int i = mStackSize; i < mMaxImages; i++) {
            mImageData.get(i).sicsObserver.deregisterImageObservation();
            mMissingImageBackgroundImageData.get(i).sicsObserver.deregisterImageObservation();
        }
        requestCarouselUpdate();
    }

    private CoverLoadPolicy getLoadPolicy() {
        // A parent that implements CoverLoadPolicy takes precedence over the shared default.
        return (getParent() instanceof CoverLoadPolicy ?
                (CoverLoadPolicy) getParent() :
                DefaultCoverLoadPolicy.getInstance()
                );
    }

    /** A SicsObserver for DecoratedCoverView */
    private final class DCVSicsObserver extends SicsObserver {

        private final int mStackIndex;
        private final ArrayList<ImageData> mObserverImageDataList;
        // Track if this is for missing image background
        private final boolean mIsMissingImageBackground;

        public DCVSicsObserver(ImageManager imageManager, int stackIndex, boolean isMissingImageBackground) {
            super(imageManager);
            mStackIndex = stackIndex;
            // The target list and stack index are fixed at construction, and the observer writes
            // into that one slot.
            mObserverImageDataList = isMissingImageBackground ? mMissingImageBackgroundImageData : mImageData;
            mIsMissingImageBackground = isMissingImageBackground;
        }

        @Override
        protected final boolean showImage() {
            // Returns false and leaves the current drawable when the observed image has no
            // drawable yet.
            Drawable drawable = getObservingImage().getDrawable();
            boolean imageSet = false;
            if (drawable != null) {
                setImageDrawable(drawable, mStackIndex, mIsMissingImageBackground);
                imageSet = true;
            }

            return imageSet;
        }

        @Override
        protected final void hideImage() {
            setImageDrawable(null, mStackIndex, mIsMissingImageBackground);
        }
    }

    /** Watches the stack adapter to know when to update the image drawables and state. */
    private final class StackDataSetObserver extends DataSetObserver {

        @Override
        public final void onChanged() {
            // The count is updated before images are reloaded. onInvalidated keeps the old count.
            updateItemCount();
            updateImage();
        }

        @Override
        public final void onInvalidated() {
            updateImage();
        }
    }
}
