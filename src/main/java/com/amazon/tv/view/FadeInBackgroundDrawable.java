/*
 * A drawable that fades from one background to another. While the fade runs, the old drawable is
 * drawn fully and the new one over it with rising alpha. The fade is an Arrive animation that is
 * advanced on each draw, and invalidateSelf schedules frames until it completes; after that it is
 * released and only the new drawable is drawn. release() drops the animation early, so later draws
 * show the new drawable opaque.
 */
package com.amazon.tv.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.amazon.tv.animation.Arrive;
import com.amazon.tv.util.Releasable;

public final class FadeInBackgroundDrawable extends Drawable implements Releasable {
    private final Drawable mFrom;
    private final Drawable mTo;
    private final DimmingColorFilter mDimmingColorFilter;
    private final boolean mDimByDefault;
    private Arrive mFadeInBackgroundAnimation;

    public FadeInBackgroundDrawable(final Drawable from, final Drawable to, final boolean dimByDefault) {
        super();
        mFrom = from;
        mTo = to;
        mDimmingColorFilter = new DimmingColorFilter(1.0f);
        mDimByDefault = dimByDefault;
        // With dimming on, the target drawable gets its filter, at dimmed amount 0.75, before any
        // draw.
        if (mDimByDefault) {
            mDimmingColorFilter.setDimmedAmount(0.75f);
            mTo.setColorFilter(mDimmingColorFilter.getColorFilter(255));
        }

        // The field is still null here, so no earlier animation is handed to transition.
        mFadeInBackgroundAnimation = Arrive.transition(1, 0, 1, mFadeInBackgroundAnimation);
    }

    @Override
    public final void draw(final Canvas canvas) {
        final int alpha;
        if (mFadeInBackgroundAnimation != null) {
            // The animation value is scaled to an alpha; for example, 0.5 gives 127 because the
            // int cast truncates 127.5.
            alpha =(int) (mFadeInBackgroundAnimation.update() * 255);
        } else {
            alpha = 255;
        }

        // The alpha for this frame is already computed, so the final frame still uses the last
        // update value. Later draws take the 255 path.
        if (mFadeInBackgroundAnimation != null && mFadeInBackgroundAnimation.isComplete()) {
            mFadeInBackgroundAnimation.release();
            mFadeInBackgroundAnimation = null;
        }

        if (mFadeInBackgroundAnimation != null && !mFadeInBackgroundAnimation.isComplete()) {
            mFrom.setBounds(getBounds());
            mFrom.draw(canvas);
        }

        mTo.setBounds(getBounds());
        mTo.setAlpha(alpha);
        mTo.draw(canvas);

        if (mFadeInBackgroundAnimation != null && !mFadeInBackgroundAnimation.isComplete()) {
            invalidateSelf();
        }
    }

    /**
     * Alpha and colour filter requests from callers are ignored, and opacity is always reported as
     * translucent.
     */
    @Override
    public final void setAlpha(final int alpha) {}

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {}

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void release() {
        if (mFadeInBackgroundAnimation != null) {
            mFadeInBackgroundAnimation.release();
            mFadeInBackgroundAnimation = null;
        }
    }
}
