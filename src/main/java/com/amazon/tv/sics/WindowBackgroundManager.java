/*
 * Shows a page-specific image as the window background, falling back to the superclass's app
 * background when there is no page background or nothing to show. Background observes a SICS
 * image, and both of its observer callbacks rerun updateBackground. updateBackground hides the
 * current page background, then shows it directly or fades it in from sAppBackgroundDrawable,
 * depending on mUseBackgroundFadeIn.
 */
package com.amazon.tv.sics;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.tv.util.SicsObserver;
import com.amazon.tv.view.FadeInBackgroundDrawable;

/**
 * Background manager that uses the background of an active activity {@link android.view.Window}.
 * 
 */
public final class WindowBackgroundManager extends AppBackgroundManager {
    private boolean mUseBackgroundFadeIn;

    private Background mPageBackground;

    private String TAG;
    
    @Override
    protected final void updateBackground() {
        if (mPageBackground == null) {
            super.updateBackground();
            return;
        }
        // Cleared first so the show that follows starts from no background; hide does nothing if
        // nothing was shown.
        mPageBackground.hide();
        // Shown when either the observed image is ready or a fallback drawable has been set.
        if (mPageBackground.isDrawableReady() || mPageBackground.mBackgroundDrawable != null) {
            if (mUseBackgroundFadeIn) {
                mPageBackground.showWithFadeIn(sAppBackgroundDrawable);
            } else {
                mPageBackground.show();
            }
        } else {
            super.updateBackground();
        }
    }

    private final class Background extends SicsObserver {
        private boolean mShown;
        private FadeInBackgroundDrawable mFadeInBackgroundDrawable;
        Drawable mBackgroundDrawable;
        private boolean mDimBackground;

        public final void show() {
            Drawable backgroundDrawable;
            // Prefers the observed image's drawable and falls back to mBackgroundDrawable.
            if (isDrawableReady()) {
                backgroundDrawable = getObservingImage().getDrawable();
            } else {
                backgroundDrawable = mBackgroundDrawable;
            }

            setBackground(backgroundDrawable);
            mShown = true;
        }

        public final void showWithFadeIn(Drawable drawableToFadeInFrom) {
            // With the image ready but no drawable to fade from, it logs and shows without fading;
            // if the image isn't ready, the fallback drawable is set without fading.
            if (isDrawableReady() && drawableToFadeInFrom == null) {
                Log.e(WindowBackgroundManager.this.TAG, "Can't fade in window's background image since drawableToFadeInFrom is NULL!");
                show();
            } else {
                if (isDrawableReady() && getObservingImage().getDrawable() != null) {
                    // The previous fade drawable is released before being replaced.
                    if (mFadeInBackgroundDrawable != null) mFadeInBackgroundDrawable.release();
                    mFadeInBackgroundDrawable = new FadeInBackgroundDrawable(drawableToFadeInFrom,
                            getObservingImage().getDrawable(), mDimBackground);
                    setBackground(mFadeInBackgroundDrawable);
                    mFadeInBackgroundDrawable.invalidateSelf();
                } else {
                    setBackground(mBackgroundDrawable);
                }
                mShown = true;
            }
        }
        
        public final void hide() {
            // mShown keeps repeated hides from resetting the background again.
            if (mShown) {
                setBackground(null);
                mShown = false;
            }
        }
        
        @Override
        protected final boolean showImage() {
            // Any change in the observed image reruns the whole show/hide decision.
            updateBackground();
            return true;
        }
        
        @Override
        protected final void hideImage() {
            updateBackground();
        }

        protected Background() {
            super(null);
        }
    }
}
