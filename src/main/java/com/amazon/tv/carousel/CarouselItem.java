package com.amazon.tv.carousel;

import android.view.View;

import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.util.Releasable;

import java.util.Queue;

/**
 * One carousel slot: the view bound to an adapter position, its allotted span along the scroll
 * axis (u0..u1) and cross axis (v0..v1), its scale and pivot, and whether it needs a layout pass.
 */
final class CarouselItem implements Releasable {

    final CarouselView<?> mCarousel;
    final CarouselAdapter mAdapter;

    int mViewType = -1;
    View mView = null;
    float mU0 = 0.0f;
    private float mU1 = 0.0f;
    float mV0 = 0.0f;
    float mV1 = 0.0f;
    float mScale = 1.0f;
    private float mScaleOrigin = 0.0f;
    float mPivotX = 0.0f;
    float mPivotY = 0.0f;
    float mSelectAmount = 0.0f;
    boolean mLayoutView = false;
    boolean mComputedSizes = false;
    float mSpacing = 0.0f;

    private final float mSelectedScale;
    private final float mUnselectedScale;

    public CarouselItem(CarouselView<?> carousel, CarouselAdapter adapter, float selectedScale, float unselectedScale) {
        mCarousel = carousel;
        mAdapter = adapter;
        mSelectedScale = selectedScale;
        mUnselectedScale = unselectedScale;
    }

    /**
     * Binds a view if none is held, measures it and sets mLayoutView when the measured size
     * differs from the allotted span. The pool may be null. The first measure always uses select
     * amount 0 and setup vector 1.
     */
    public final View createView(int position, Queue<View> child, boolean isSelected, float selectAmount, float setupVector) {
        boolean computedDimensions = false;

        if (mView == null) {
            // Get the matching view out of the view pool and have the adapter update its contents
            View oldView = (child == null) ? null : child.poll();
            mView = mAdapter.getView(position, oldView, mCarousel);

            mCarousel.setRtlLayoutDirection(mView);

            mViewType = mAdapter.getItemViewType(position);

            // The recycled view goes back into the pool only when the adapter returned a different
            // view, so a pooled view is never also attached.
            if ((oldView != null) && (mView != oldView)) {
                // The adapter ignored the recycled view, so put it back into the pool
                child.add(oldView);
            }

            // A new view always needs a layout pass.
            mLayoutView = true;
        }

        if (!mComputedSizes || mView.isLayoutRequested()) {
            mComputedSizes = true;

            mAdapter.onCarouselItemSetup(mCarousel, mView, position, 0.0f, 1.0f);

            mCarousel.measureChild(mView);

            // Compute the "spacing" value, or the amount of in-between space we allow
            // so that at max size, the view gets placed correctly (not jammed up against neighbor)
            float maxUSize = getScaledSize(mSelectedScale);
            float minUSize = getScaledSize(mUnselectedScale);
            // Half the size difference between selected and unselected states. For example, u size
            // 200, padding 20, scales 1.2 and 1.0: max = 240 - 24 = 216, min = 200 - 20 = 180,
            // spacing = 18.
            mSpacing = 0.5f * (maxUSize - minUSize);

            if ((selectAmount != 0.0f) || (setupVector != 1.0f)) {
                // If we're selected or animating into selected state, we need to measure again
                // with the real parameters.
            } else {
                computedDimensions = true;
            }
        }

        // cache select amount, so we can determine if we need to relayout
        mSelectAmount = selectAmount;

        // Update select and activated state.
        mView.setSelected(isSelected);
        mView.setActivated(mCarousel.isActivated());

        // When sizes were already cached, this second setup and measure runs on every call.
        if (!computedDimensions) {
            // This lets the derived adapter have a chance to apply its selection behavior again, but this time with
            // the real select amount.
            mAdapter.onCarouselItemSetup(mCarousel, mView, position, selectAmount, setupVector);

            // Re-measure the child view, as the adapter may have re-sized the view.
            mCarousel.measureChild(mView);
        }

        // Set the layout change flag here if the measured sizes and allocated sizes mismatch
        boolean uSizeChanged = false;
        boolean vSizeChanged = false;

        // A difference of 0.001 or less counts as equal, so small float leftovers in the span do
        // not force a layout.
        uSizeChanged = (Math.abs(getMeasuredUSize() - (mU1 - mU0)) > 0.001f);
        final int viewSize = (mView != null) ? (mCarousel.mHorizontal ? mView.getMeasuredHeight() : mView.getMeasuredWidth()) : 0;
        vSizeChanged = Math.abs(viewSize - (mV1 - mV0)) > 0.001f;

        mLayoutView |= uSizeChanged || vSizeChanged;

        return mView;
    }

    /**
     * Order: remove from the layout, release, pool, then notify the adapter, which therefore sees
     * a view that is already pooled. The span and select amount are cleared even when no view is
     * held.
     */
    public final void detachView(Queue<View> pool) {
        // Remove the view we're done with and let Adapter know.
        if (mView != null) {
            mCarousel.removeViewInLayout(mView);

            // Release the view's underlying resources if applicable
            release();
            if (pool != null) {
                pool.add(mView);
            }
            mAdapter.onCarouselItemViewDetached(mCarousel, mView);
            mView = null;
            mViewType = -1;
        }

        // Clear original values
        positionView(0.0f, 0.0f, 0.0f, 0.0f);
        mSelectAmount = 0.0f;
    }

    // See Releasable interface
    @Override
    public final void release() {
        if (mView != null) {
            // Views that do not implement Releasable are left untouched.
            if (Releasable.class.isAssignableFrom(mView.getClass())) {
                ((Releasable)mView).release();
            }
        }
    }

    public final void positionView(float u0, float u1, float v0, float v1) {
        mU0 = u0;
        mU1 = u1;
        mV0 = v0;
        mV1 = v1;
    }

    public final void shiftView(float delta) {
        mU0 += delta;
        mU1 += delta;
    }

    /**
     * Requires a bound view. The origins are fractions of the measured size: horizontal, width 200
     * and uOrigin 0.5 give a pivot X of 100.
     */
    public final void scaleView(float scale, float uOrigin, float vOrigin) {
        mScale = scale;
        mScaleOrigin = uOrigin;

        // Convert uOrigin to pivot point.
        final int w = mView.getMeasuredWidth();
        final int h = mView.getMeasuredHeight();
        if (mCarousel.mHorizontal) {
            mPivotX = mScaleOrigin * w;
            mPivotY = vOrigin * h;
        }
        else {
            mPivotX = vOrigin * w;
            mPivotY = mScaleOrigin * h;
        }
    }

    /**
     * Returns 0 when no view is bound.
     */
    public final int getMeasuredUSize() {
        int retval = 0;

        if (mView != null) {
            retval = mCarousel.mHorizontal ? mView.getMeasuredWidth() : mView.getMeasuredHeight();
        }

        return retval;
    }

    public final float getScaledSize(float scale) {
        float usize = (float) getMeasuredUSize();
        // Both the measured size and the u padding are multiplied by the scale.
        float scaledSize = (usize * scale) - (scale * (float) mCarousel.getPaddingU(mCarousel.getChildPadding()));

        return scaledSize;
    }

    public final float getScaledSize() {
        return getScaledSize(mScale);
    }

    public final float getU0() {
        float unscaledW = (mU1 - mU0);
        // Shrinks toward the scale origin. For example, span 0..200, origin 0.5, scale 0.8: 0 +
        // 200 * 0.5 * 0.2 = 20, plus the leading padding times 0.8.
        return mU0 + (unscaledW * mScaleOrigin * (1.0f - mScale)) + getPadding0();
    }

    public final float getU1() {
        float unscaledW = (mU1 - mU0);
        // Mirror of getU0. With the same numbers: 200 - 20 = 180, minus the trailing padding times
        // 0.8.
        return mU1 - (unscaledW * (1.0f - mScaleOrigin) * (1.0f - mScale)) - getPadding1();
    }

    public final float getCenter() {
        float u0 = getU0();
        float u1 = getU1();
        return u0 + 0.5f * (u1 - u0);
    }

    public final float getPadding0() {
        return ((float)(mCarousel.mHorizontal ? mCarousel.getChildPadding().left : mCarousel.getChildPadding().top)) * mScale;
    }

    public final float getPadding1() {
        return ((float)(mCarousel.mHorizontal ? mCarousel.getChildPadding().right : mCarousel.getChildPadding().bottom)) * mScale;
    }
}
