/*
 * Shimmers a TextView by sweeping a radial gradient shader across its text. Setting non-empty text
 * rebuilds the gradient and a Coast animation. After that, each onDraw moves the shader sideways
 * by the animation's current value, restarts the animation when it completes, and invalidates to
 * ask for the next frame. startAnimation puts the shader on the paint and clearShimmerAnimation
 * takes it off; while no shader is on the paint, the frame loop stops.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.amazon.tv.UnhandledException;
import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Coast;
import com.amazon.tv.uilibrary.R;

public class ShimmerTextView extends TextView {
    public static final String TAG;
    /**
     * Shared by every instance; 0 means not yet set. The first constructor sets it to the screen
     * width in pixels, and it scales how many steps a sweep takes.
     */
    public static float sMaxTextLength;
    public Animation mAnimation;
    public int mDimColor;
    public Shader mShader;
    public boolean mStartAnimation;
    public final Matrix mTextMatrix;

    static {
        TAG = ShimmerTextView.class.getSimpleName();
        sMaxTextLength = 0f;
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        return;
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mTextMatrix = new Matrix();
        this.mStartAnimation = true;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);
        if (attributes != null) {
            this.mDimColor = attributes.getColor(R.styleable.ShimmerTextView_shimmerColor, context.getResources().getColor(R.color.text_shimmer_dim_color));
        } else {
            this.mDimColor = context.getResources().getColor(R.color.text_shimmer_dim_color);
        }
        // With no styled attributes, animation starts by default.
        this.mStartAnimation = attributes == null || attributes.getBoolean(R.styleable.ShimmerTextView_startAnimating, true);
        // Re-applies the text so the shimmer is built with the dim color read above. Any setText
        // during the superclass constructor ran before these fields were assigned.
        setText(getText());
        if (sMaxTextLength == 0f) {
            sMaxTextLength = (float) context.getResources().getDisplayMetrics().widthPixels;
        }
        attributes.recycle();
        return;
    }

    public void clearAnimation() {
        super.clearAnimation();
        this.clearShimmerAnimation();
        return;
    }

    public final void clearShimmerAnimation() {
        if (this.mAnimation != null) {
            this.mAnimation.release();
            this.mAnimation = null;
        }
        this.getPaint().setShader(null);
        return;
    }

    public void createAndStartShimmerAnimation() {
        try {
            CharSequence text = this.getText();
            Rect bounds = new Rect();
            this.getPaint().getTextBounds(text.toString(), 0, text.length(), bounds);
            float textLength = (float) bounds.width();
            // A zero-width bound, such as text of only spaces, skips the shimmer. Any previous
            // animation is left as it was.
            if (textLength <= 0f) {
                Log.e(TAG, String.format("Bounds of non-empty text was %s. Skipping shimmer.", Float.valueOf(textLength)));
            } else {
                // Gradient centred at x 0, y equal to the text height, with radius 0.4 times the
                // text width. The dim color sits at the centre, the current text color at the rim,
                // and it is clamped beyond that.
                this.mShader = new RadialGradient(0f, (float) bounds.height(), 0.4f * textLength, new int[]{this.mDimColor, this.getCurrentTextColor()}, null, Shader.TileMode.CLAMP);
                float shaderRadius = 0.4f * textLength;
                float initialOffset = -shaderRadius;
                // Travel distance covers the text plus the gradient radius on both sides.
                textLength -= 2f * initialOffset;
                float iterations = 3f;
                if (sMaxTextLength > 0f) {
                    // Continuing the example with a 1920-pixel screen: iterations = 3 + 180/1920*8
                    // = 3.75, so deltaPerStep is 180/3.75 = 48.
                    iterations += textLength / sMaxTextLength * 8f;
                }
                float deltaPerStep = textLength / iterations;
                // Releases any earlier animation and strips the shader from the paint. If
                // mStartAnimation is false, the shader stays off until startAnimation is called.
                this.clearShimmerAnimation();
                this.mAnimation = Coast.coast(iterations, deltaPerStep, initialOffset, true);
                if (this.mStartAnimation) {
                    this.startAnimation();
                }
            }
        } catch (Throwable throwable) {
            UnhandledException.onException(TAG, throwable);
        }
        return;
    }

    public void onDraw(Canvas canvas) {
        // Both are required. Without a shader on the paint, this draw does not invalidate, which
        // ends the frame loop.
        if ((this.mAnimation != null) && (this.getPaint().getShader() != null)) {
            Shader shader = this.getPaint().getShader();
            shader.getLocalMatrix(this.mTextMatrix);
            // setTranslate replaces the whole matrix, so only the horizontal offset from the
            // animation takes effect.
            this.mTextMatrix.setTranslate(this.mAnimation.update(), 0f);
            shader.setLocalMatrix(this.mTextMatrix);
            if (this.mAnimation.isComplete()) {
                this.mAnimation.reset();
            }
            this.invalidate();
        }
        super.onDraw(canvas);
        return;
    }

    public void setDimColor(int dimColor) {
        this.mDimColor = dimColor;
        return;
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Null or empty text does not rebuild the shimmer.
        if ((text != null) && (text.length() > 0)) {
            this.createAndStartShimmerAnimation();
        }
        return;
    }

    public void startAnimation() {
        // Puts the current shader back on the paint and rewinds the animation, so the sweep starts
        // again from initialOffset.
        if (this.mShader != null) {
            this.getPaint().setShader(this.mShader);
        }
        if (this.mAnimation != null) {
            this.mAnimation.reset();
        }
        this.invalidate();
        return;
    }
}
