package com.amazon.tv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with a vertical gradient from its text colour at the top to the bottom colour at
 * the bottom, both taken for the view's current state. The gradient style says what it colours:
 * {@link #GRADIENT_TEXT} the text, {@link #GRADIENT_DRAWABLES} the compound drawables, or both.
 */
public class GradientTextView extends TextView {
    public static final int GRADIENT_NONE = 0;
    public static final int GRADIENT_TEXT = 1;
    public static final int GRADIENT_DRAWABLES = 2;

    private final Paint mGradientPaint = new Paint();
    private int mGradientStyle = GRADIENT_NONE;
    private ColorStateList mBottomColor;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setGradientStyle(int gradientStyle) {
        mGradientStyle = gradientStyle;
        invalidate();
    }

    public void setBottomColor(ColorStateList bottomColor) {
        mBottomColor = bottomColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mGradientStyle == GRADIENT_NONE || mBottomColor == null) {
            super.onDraw(canvas);
            return;
        }
        final int left = getScrollX();
        final int top = getScrollY();
        final int layer = canvas.saveLayer(left, top, left + getWidth(), top + getHeight(), null);
        super.onDraw(canvas);
        final int topColor = getCurrentTextColor();
        final int bottomColor = mBottomColor.getColorForState(getDrawableState(), topColor);
        mGradientPaint.setShader(new LinearGradient(0, top, 0, top + getHeight(), topColor, bottomColor,
                Shader.TileMode.CLAMP));
        // The text box lies inside the compound paddings; the drawables lie outside it.
        final int textLeft = left + getCompoundPaddingLeft();
        final int textTop = top + getCompoundPaddingTop();
        final int textRight = left + getWidth() - getCompoundPaddingRight();
        final int textBottom = top + getHeight() - getCompoundPaddingBottom();
        if ((mGradientStyle & GRADIENT_DRAWABLES) == 0) {
            canvas.clipRect(textLeft, textTop, textRight, textBottom);
        } else if ((mGradientStyle & GRADIENT_TEXT) == 0) {
            canvas.clipOutRect(textLeft, textTop, textRight, textBottom);
        }
        canvas.drawPaint(mGradientPaint);
        canvas.restoreToCount(layer);
    }
}
