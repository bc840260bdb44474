/*
 * A linear layout tile that swaps its logo between a focused and an unfocused image URL as its
 * selection changes. It also runs a shared shimmer highlight while it is both selected and its
 * window has focus. setSelected and onWindowFocusChanged start or stop the shimmer, and draw
 * paints it over the children and keeps invalidating so each frame advances. The inner observer
 * picks the URL from the current selection, asks the image manager for it, and shows or hides the
 * logo view depending on whether a drawable is available. The child views are looked up in
 * onFinishInflate, so logo changes are skipped until then.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.SicsObserver;

public class FacetedTombstoneView extends LinearLayoutLTR {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = FacetedTombstoneView.class.getSimpleName();

    private String mFocusedLogoUrl;
    private String mLogoUrl;

    private final class FtvSicsObserver extends SicsObserver {

        protected FtvSicsObserver() {
            super(null);
        }

        /**
         * Returns whether a drawable was available; when there is none, the current logo is left
         * as it is rather than cleared.
         */
        @Override
        protected final boolean showImage() {
            Drawable newDrawable = getObservingImage().getDrawable();
            if (newDrawable != null) {
                setImageDrawable(newDrawable);
            }

            return newDrawable != null;
        }

        @Override
        protected final void hideImage() {
            setImageDrawable(null);
        }

        /**
         * Uses the focused URL when the tile is selected and the normal URL otherwise. A null or
         * empty URL stops observing and hides the logo instead of loading anything.
         */
        public final void updateImage() {
            final String correctStateUrl;
            if (FacetedTombstoneView.this.isSelected()) {
                correctStateUrl = mFocusedLogoUrl;
            } else {
                correctStateUrl = mLogoUrl;
            }

            if (!TextUtils.isEmpty(correctStateUrl)) {
                IFileIdentifier image = mImageManager.getImageId(correctStateUrl, ImageManager.UrlParams.NONE);
                observeImageState(image);
                mImageManager.loadImage(image);
            } else {
                deregisterImageObservation();
                setImageDrawable(null);
            }
        }

        /**
         * A null drawable sets the logo to GONE so it takes no layout space; any other drawable
         * makes it VISIBLE. The tile is then invalidated so the change is redrawn.
         */
        private void setImageDrawable(Drawable drawable) {
            if (mLogoView != null) {
                mLogoView.setImageDrawable(drawable);
                int visibility = View.VISIBLE;
                if (drawable == null) visibility = View.GONE;

                mLogoView.setVisibility(visibility);
                FacetedTombstoneView.this.invalidate();
            }
        }
    }

    private FtvSicsObserver mSicsObserver;

    private ImageView mLogoView;
    private TextView mTitleView;
    private TextView mSubtitleView;

    public FacetedTombstoneView(Context context) {
        super(context);
    }

    public FacetedTombstoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacetedTombstoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sizes the shared shimmer view to this tile's full bounds and plays it only while the tile is
     * selected and its window has focus. The invalidate runs whenever the gradient is enabled.
     */
    private void setupAndPlayAnimation() {
        if (FocusedShimmerGradient.isEnabled()) {
            final FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());

            if (isSelected() && hasWindowFocus()) {
                shimmerView.attemptLayout(0, 0, getWidth(), getHeight());

                shimmerView.setupAndPlayAnimation(this,
                        330.0f,
                        27.0f,
                        450.0f);
            }

            invalidate();
        }
    }

    /**
     * The shimmer view is one shared instance, so it is stopped only when this tile is its parent.
     * Another tile's running animation is left alone.
     */
    private void stopAnimation() {
        if (FocusedShimmerGradient.isEnabled()) {

            final FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());

            if (shimmerView.getParentView() == this) {
                shimmerView.stopAnimation();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The old state is read before super changes it, so only real transitions start or stop
        // the shimmer; calling setSelected(true) twice does not restart it.
        final boolean previouslySelected = isSelected();

        super.setSelected(selected);

        if (mSicsObserver != null) {
            mSicsObserver.updateImage();
        }

        if (!previouslySelected && selected) {
            setupAndPlayAnimation();
        } else if (previouslySelected && !selected) {
            stopAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus, or gaining it while unselected, stops the shimmer.
        if (hasWindowFocus && isSelected()) {
            setupAndPlayAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        // The shimmer is drawn after super.draw so it lies over the children. Calling invalidate
        // inside draw requests the next frame, which loops while the tile is selected and focused.
        super.draw(canvas);

        if (FocusedShimmerGradient.isEnabled()) {
            final FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());


            if( isSelected() && hasWindowFocus()) {

                shimmerView.draw(canvas);
                invalidate();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleView = (TextView)findViewById(R.id.title);

        mSubtitleView = (TextView)findViewById(R.id.subtitle);

        mLogoView = (ImageView)findViewById(R.id.logo);
    }
}
