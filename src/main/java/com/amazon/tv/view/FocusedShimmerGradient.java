package com.amazon.tv.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.animation.DecelerateAccelerateInterpolator;
import com.amazon.tv.config.DeviceInfo;

/**
 * Manages the shimmering gradient applied to focused items and cards.  Exactly one instance
 * of this class exists at any time in a given process.  Any instances of {@link FocusedShimmerView}
 * that are drawing shimmering gradients are all sharing the same Matrix and Gradient of this
 * instance.  {@link FocusedShimmerView} draws with its paint, but this class defines the
 * gradient itself and manages the animation over time.
 *
 * Use {@link #getShimmerGradient()} to retrieve the instance of {@link FocusedShimmerGradient}.
 *
 * Depending on performance characteristics as well as on settings from
 *  {@link LauncherLibrarySettings}, this class will sometimes be disabled.  If disabled,
 *  {@link #getShimmerGradient()} will return <code>null</code>.  Calling classes must always
 *  verify that the returned instance is non-null before attempting to use it.
 */
public class FocusedShimmerGradient {
    private static final String TAG = FocusedShimmerGradient.class.getSimpleName();
    /**
     * On low-performance devices this stays false for the whole process, because the settings task
     * below never runs. Elsewhere it starts true, and the task may later turn it to false, so
     * getShimmerGradient() can switch from non-null to null.
     */
    private static boolean IS_ENABLED = !DeviceInfo.getInstance().isJarvisLowPerfDevice();
    static {
        if (!DeviceInfo.getInstance().isJarvisLowPerfDevice()) {
            // The setting is read on a background thread. Until the task finishes, the default
            // based on device performance applies.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected final Void doInBackground(Void... params) {
                    IS_ENABLED = LauncherLibrarySettings.getInstance().getShowShimmerAnimation();
                    if (IS_ENABLED) {
                        Log.d(TAG, "Shimmer animation enabled");
                    } else {
                        Log.d(TAG, "Shimmer animation disabled");
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The instance is built even when shimmering is disabled. Only getShimmerGradient() hides it.
     */
    private static final FocusedShimmerGradient sShimmerGradient = new FocusedShimmerGradient();
    private final AnimatorSet mAnimations = new AnimatorSet();

    public static FocusedShimmerGradient getShimmerGradient() {
        return IS_ENABLED ? sShimmerGradient : null;
    }

    private final ObjectAnimator mTranslationAnimator;
    /**
     * mGradient, mXTranslation, mFadeStartPos, mTopEdgeWidth, mRightEdgeHeight, mAverageSpeed and
     * mAttachedView are package-visible because FocusedShimmerView.draw reads them directly.
     */
    LinearGradient mGradient = null;
    private final Matrix mMatrix = new Matrix();
    float mFadeStartPos = 0f;
    private float mMaxAlpha = 25f;
    private float mLeftCanvasPadding = 0f;
    private float mTopCanvasPadding = 0f;
    float mXTranslation = 0f;
    View mAttachedView = null;
    private float mTheta = 45f;
    private float mGlowWidth = 400f;
    float mTopEdgeWidth;
    float mRightEdgeHeight;
    float mAverageSpeed = 100f;
    private final int[] mAlphaGaussian;

    public static boolean isEnabled() {
        return IS_ENABLED;
    }

    /**
     * Singleton; use {@link #getShimmerGradient()}.
     */
    private FocusedShimmerGradient() {
        mAttachedView = null;
        mAverageSpeed = 100f;
        // This overrides the field initializer of 25. A first call with maxAlpha 24 therefore
        // differs and rebuilds the colors and the gradient.
        mMaxAlpha = 21f;

        // setupAndPlayAnimation replaces these values and the duration before every start.
        mTranslationAnimator = ObjectAnimator.ofFloat(this, "XTranslation", 0f, 1f);
        mTranslationAnimator.setRepeatMode(ValueAnimator.RESTART);
        // With RESTART, 15 repeats give 16 passes in total, each starting again from the left.
        mTranslationAnimator.setRepeatCount(15);
        mTranslationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // The matrix is rebuilt every frame. The redraw is requested only while a view is
                // attached, so nothing is invalidated after stopAnimation().
                mXTranslation = (Float) animation.getAnimatedValue();
                setupGradientMatrix();
                if (mAttachedView != null && IS_ENABLED) {
                    mAttachedView.postInvalidateOnAnimation();
                }
            }
        });
        mAnimations.play(mTranslationAnimator);
        mAnimations.setInterpolator(new DecelerateAccelerateInterpolator());

        // Create gaussian mapping for alpha of shimmering
        mAlphaGaussian = new int[64];
        // The alpha table must be filled before the gradient below is built from it.
        setupColorGaussian(mMaxAlpha);

        // Create gradient
        mGradient = new LinearGradient(0, 0, mGlowWidth, 0, mAlphaGaussian, null, Shader.TileMode.CLAMP);
    }

    /**
     * Changes the shimmer configuration (if possible), attaches the given view and starts
     * the animation on it.
     *
     * @param view The view that draws the gradient effect
     * @param theta The angle of the gradient, in degrees
     * @param glowWidth The width of the gradient
     */
    public final void setupAndPlayAnimation(View view, float theta, float glowWidth, float maxAlpha,
            float averageSpeed, float leftCanvasPadding, float topCanvasPadding) {
        // Cancel first so a running pass on the previous view stops before its parameters change.
        // When disabled, this cancel is all the call does.
        mAnimations.cancel();

        if (IS_ENABLED) {
            mTheta = theta;
            mAverageSpeed = averageSpeed;
            mLeftCanvasPadding = leftCanvasPadding;
            mTopCanvasPadding = topCanvasPadding;

            // This compares against the old mMaxAlpha. It must stay ahead of the assignment below,
            // or the colors would never be refreshed.
            if (mMaxAlpha != maxAlpha) {
                setupColorGaussian(maxAlpha);
            }

            // A new gradient object is made here. Callers must read mGradient again after this
            // call.
            if (mGlowWidth != glowWidth || mMaxAlpha != maxAlpha) {
                mGlowWidth = glowWidth;
                mMaxAlpha = maxAlpha;

                mGradient = new LinearGradient(0, 0, mGlowWidth, 0, mAlphaGaussian, null, Shader.TileMode.CLAMP);
            }

             final float shimmerWidth = view.getWidth();
             final float shimmerHeight = view.getHeight();

            mAttachedView = view;
            // Fading starts after 22% of the width, e.g. 66 px for a 300 px view.
            mFadeStartPos = 0.22f * shimmerWidth;

            // Define the distance that the Shimmer effect must travel for the endAnimation to
            // start
            final float theta_rad = (float) Math.toRadians(mTheta);
            mTopEdgeWidth = (float) (mGlowWidth / Math.cos(theta_rad));
            final float diagonal = shimmerWidth + (shimmerHeight / ((float) Math.tan(theta_rad)));
            final float travelDistance = diagonal + mTopEdgeWidth;
            // Worked example for 300x100 px, glow 140, 45 degrees and speed 200 px/s. The top edge
            // is 140/cos45 = 198, the diagonal is 300 + 100/tan45 = 400, so the band travels 598
            // px. The duration is 2.99 s, or 2990 ms, with a floor of 1 s. averageSpeed must be
            // positive.
            float animDuration = travelDistance / mAverageSpeed;

            // Enforce minimum duration
            animDuration = Math.max(animDuration, 1f);

            // Update the parameters of the ObjectAnimator
            mXTranslation = -mTopEdgeWidth;
            setupGradientMatrix();
            // The band runs from just off the left edge to past the bottom-right corner.
            mTranslationAnimator.setFloatValues(-mTopEdgeWidth, diagonal);
            mTranslationAnimator.setDuration((long) (1000f * animDuration));
            mTranslationAnimator.setStartDelay(30);

            // The vertical span of the band at the right edge. At 45 degrees it equals
            // mTopEdgeWidth.
            mRightEdgeHeight = (float) (mGlowWidth / Math.sin(theta_rad));


            if (IS_ENABLED) {

                if (mAttachedView == null) {
                    throw new IllegalStateException(
                        "startAnimation() called with no view attached");
                }

                mXTranslation = -mTopEdgeWidth;
                setupGradientMatrix();

                // Invalidate now so a frame is drawn at the start position during the 30 ms delay.
                mAnimations.start();
                mAttachedView.postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Entry 32 peaks at maxAlpha and falls off as exp(-d*d/190). With maxAlpha 24, d = 10 gives
     * 14. maxAlpha must stay within 0 to 255, or the shift spills past the alpha byte. The table
     * is rewritten in place, so the gradient has to be rebuilt afterwards.
     */
    private void setupColorGaussian(float maxAlpha) {
        //Create gaussian mapping for alpha of shimmering
        for (int i = 0; i < 64; ++i) {
            //Remap the array so that 0 is in the middle (symmetric)
            //These numbers define the Gaussian falloff
            double newI = i - (64 / 2);
            double gaussian = maxAlpha *
                Math.exp(-(newI*newI) / 190.0);

            //set the RGB to 255, so only A is variable
            mAlphaGaussian[i] = (0xFFFFFF) + (((int) gaussian) << 24);
        }

        //Both ends of the gradient are fully transparent
        mAlphaGaussian[0] = 0;
        // With CLAMP the end colors fill everything outside the band. Zero ends add nothing under
        // the ADD transfer mode.
        mAlphaGaussian[63] = 0;
    }

    /**
     * Stop the animation and reset.
     */
    public final void stopAnimation() {
        mAnimations.cancel();
        // Parking the band off the left edge means any later draw shows no band.
        mXTranslation = -mTopEdgeWidth;
        setupGradientMatrix();
        mAttachedView = null;
    }

    private void setupGradientMatrix() {
        // setRotate replaces the whole matrix, so nothing carries over from the previous frame.
        // mMatrix is only reused.
        mGradient.getLocalMatrix(mMatrix);
        mMatrix.setRotate(mTheta);
        // Translating after rotating keeps the offset horizontal. Reversing the order would rotate
        // the offset too.
        mMatrix.postTranslate(mXTranslation + mLeftCanvasPadding, mTopCanvasPadding);
        mGradient.setLocalMatrix(mMatrix);
    }
}
