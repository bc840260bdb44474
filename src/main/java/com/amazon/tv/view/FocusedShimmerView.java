package com.amazon.tv.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amazon.tv.uilibrary.R;

/**
 * A single shared view. FontableButton calls draw() with its own canvas rather than adding this
 * view to a hierarchy.
 */
public final class FocusedShimmerView extends View {
    private static FocusedShimmerView sInstance;

    /**
     * Created on first call and kept for the process.
     */
    public static FocusedShimmerView getInstance(Context context) {
        if (sInstance == null) {
            // The instance is held statically, so it is built on the application context.
            sInstance = new FocusedShimmerView(context.getApplicationContext());
        }
        return sInstance;
    }

    private View mParentView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mEdgeDrawable = null;

    private FocusedShimmerView(Context context) {
        super(context);

        // The same edge bitmap serves both the top and right edges, stretched to each set of
        // bounds.
        mEdgeDrawable = new BitmapDrawable(getResources(),
            BitmapFactory.decodeResource(getResources(), R.drawable.box_edge_x_y));

        // ADD brightens the pixels under the gradient, and fully transparent stops leave them
        // unchanged.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
    }

    /**
     * @param parentView The view that the shimmer is drawn for
     * @param gradWidth Width of the shimmer gradient
     * @param maxAlpha How much alpha for the shimmer gradient (0-255)
     * @param gradSpeed Average speed of the shimmer gradient
     */
    public final void setupAndPlayAnimation(View parentView, float gradWidth, float maxAlpha,
            float gradSpeed) {
        // While disabled the whole call does nothing, and no parent is recorded.
        FocusedShimmerGradient shimmer = FocusedShimmerGradient.getShimmerGradient();
        if (shimmer != null) {
            mParentView = parentView;

            final float theta = 45f;
            // This view, not parentView, is attached, so frame updates invalidate this view. Its
            // left and top become the canvas padding.
            shimmer.setupAndPlayAnimation(this, theta, gradWidth, maxAlpha, gradSpeed, getLeft(),
                getTop());

            // The shared gradient may have been replaced by the call above, so compare only after
            // it.
            if (mPaint.getShader() == null || !shimmer.mGradient.equals(mPaint.getShader())) {
                mPaint.setShader(shimmer.mGradient);
            }
        }
    }

    /**
     * Stops the shared shimmer animation, but only if it is attached to this view.
     */
    public final void stopAnimation() {
        FocusedShimmerGradient shimmer = FocusedShimmerGradient.getShimmerGradient();
        // Only the view the gradient is attached to may stop it.
        if (shimmer != null && shimmer.mAttachedView == this) {
            shimmer.stopAnimation();
            mParentView = null;
        }
    }

    public final View getParentView() {
        return mParentView;
    }

    public final boolean attemptLayout(int left, int top, int right, int bottom) {
        boolean layoutChanged;

        if (getLeft() != left || getRight() != right || getTop() != top || getBottom() != bottom) {
            layout(left, top, right, bottom);

            layoutChanged = true;

        } else {
            layoutChanged = false;
        }

        return layoutChanged;
    }

    @Override
    public final void draw(Canvas canvas) {
        FocusedShimmerGradient shimmer = FocusedShimmerGradient.getShimmerGradient();

        // The shader stays null until the first enabled setupAndPlayAnimation.
        if (mPaint.getShader() != null && shimmer != null) {

            // Draw the view with a Shimmer effect applied
            final float animVal = shimmer.mXTranslation;

            float alpha = 1f;

            // Fade out the shimmer if necessary
            if (shimmer.mXTranslation > shimmer.mFadeStartPos) {
                // With fade start 66 and speed 200, x = 166 gives 100*1.6/200 = 0.8, so alpha is
                // 0.2. Alpha reaches 0 at x = 191.
                alpha = (shimmer.mXTranslation - shimmer.mFadeStartPos) * 1.6f / shimmer.mAverageSpeed;
                alpha = Math.max(1f - alpha, 0f);
                alpha = Math.min(alpha, 1f);
            }

            setAlpha(alpha);
            mPaint.setAlpha((int) (alpha * 255f));
            mEdgeDrawable.setAlpha((int) (alpha * 255f));

            // Both clips narrow the caller's canvas, so restore must undo them.
            canvas.save();

            final int left = getLeft();
            final int right = getRight();
            final int top = getTop();
            final int bottom = getBottom();
            // The right edge segment follows animVal - width, so it reaches the view only once the
            // band passes the full width.
            final int width = getWidth();

            // Clip the rectangle at right, top, and bottom
            canvas.clipRect(left, top, right, bottom);
            // Paint the shimmering gradient
            canvas.drawRect(left, top, right, bottom, mPaint);

            // Draw the 2px right edge
            mEdgeDrawable.setBounds(right - 2, (int) (animVal - width + 0f) + top, right,
                (int) (animVal - width + shimmer.mRightEdgeHeight) + top);
            mEdgeDrawable.draw(canvas);

            // Draw the 2px top edge
            // Clip the top edge drawable so that it does not interfere with the right side
            canvas.clipRect(left, top, right - 2, bottom);
            // The 2 px narrower clip intersects the first one and keeps the top edge off the right
            // edge.
            mEdgeDrawable.setBounds((int) animVal + left, top,
                (int) (animVal + shimmer.mTopEdgeWidth) + left, top + 2);
            mEdgeDrawable.draw(canvas);

            canvas.restore();
        }
    }
}
