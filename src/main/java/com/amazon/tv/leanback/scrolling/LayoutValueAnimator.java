/*
 * Wraps one ValueAnimator that runs a float between two values on a decelerating curve and feeds
 * each frame to the listener given at construction. The default start and end values only scale
 * the duration, since animate may run between any two values. Subclasses can override
 * shouldAnimate to skip runs.
 */
package com.amazon.tv.leanback.scrolling;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Parent class for layout animations.
 */
public abstract class LayoutValueAnimator {

    public final float DECELERATE_INTERPOLATOR_FACTOR = 1.72f;

    public final float mDefaultEndValue;
    public final float mDefaultStartValue;
    public final int mMaximumDuration;
    public final ValueAnimator mValueAnimator;
    public final ValueAnimator.AnimatorUpdateListener mAnimatorListener;

    /**
     * Constructor for Vertical Grid View Enter/Select actions
     */
    public LayoutValueAnimator(float startValue, float endValue, int maximumDuration, ValueAnimator.AnimatorUpdateListener animatorListener) {
        mDefaultEndValue = endValue;
        mDefaultStartValue = startValue;
        mMaximumDuration = maximumDuration;
        mValueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        mAnimatorListener = animatorListener;
    }

    public boolean shouldAnimate() {
        return true;
    }

    /**
     * Element selection animation.
     *
     * @param startValue the percent of the vertical grid enter/selection from where to animate
     */
    public void animate(float startValue, float endValue) {
        mValueAnimator.reverse();
        // Removing the listener stops any run still going, including one set off by the reverse
        // call above, from reporting values. The listener is added back only when a new run
        // starts.
        mValueAnimator.removeAllUpdateListeners();
        if (shouldAnimate() && startValue != endValue) {
            // Duration is proportional to the share of the default range covered. With defaults 0
            // to 1 and 250 ms, animating from 0.6 to 0 gives abs(250 * -0.6 / 1) = 150 ms.
            final int duration = (int) Math.abs(mMaximumDuration * (endValue - startValue) / (mDefaultEndValue - mDefaultStartValue));
            mValueAnimator.setFloatValues(startValue, endValue);
            mValueAnimator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));
            mValueAnimator.setDuration(duration);
            mValueAnimator.addUpdateListener(mAnimatorListener);
            mValueAnimator.start();
        }
    }
}
