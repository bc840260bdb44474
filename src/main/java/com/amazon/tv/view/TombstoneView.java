/*
 * A text view that plays the shimmer from FocusedShimmerView while it is selected and its window
 * has focus. Changes in selection or focus start or stop the animation. Each draw paints the
 * shimmer over the text and asks for another frame. All of this is skipped when
 * FocusedShimmerGradient is disabled.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TombstoneView extends FontableTextView {

    public TombstoneView(Context context) {
        super(context);
    }

    public TombstoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TombstoneView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    private void setupAndPlayAnimation() {
        if (FocusedShimmerGradient.isEnabled()) {
            FocusedShimmerView view =
                    FocusedShimmerView.getInstance(getContext());
            // Starts only when both conditions hold, but invalidate still runs either way.
            if (isSelected() && hasWindowFocus()) {
                view.attemptLayout(0, 0, getWidth(), getHeight());
                view.setupAndPlayAnimation(this, 330.0f, 27.0f, 450.0f);
            }
            invalidate();
        }
    }

    private void stopAnimation() {
        if (FocusedShimmerGradient.isEnabled()) {
            FocusedShimmerView view =
                    FocusedShimmerView.getInstance(getContext());
            // Shimmer view comes from getInstance, so stop it only when this view is its parent.
            if (view.getParentView() == this) {
                view.stopAnimation();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        boolean wasSelected = isSelected();
        super.setSelected(selected);
        // Only real transitions act, so repeating the same value does nothing.
        if (!wasSelected && selected) {
            setupAndPlayAnimation();
        }
        else if (wasSelected && !selected) {
            stopAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && isSelected()) {
            setupAndPlayAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (FocusedShimmerGradient.isEnabled()) {
            FocusedShimmerView view =
                    FocusedShimmerView.getInstance(getContext());
            if (isSelected() && hasWindowFocus()) {
                view.draw(canvas);
                // Invalidating inside draw schedules the next frame, which keeps the shimmer
                // moving.
                invalidate();
            }
        }
    }
}
