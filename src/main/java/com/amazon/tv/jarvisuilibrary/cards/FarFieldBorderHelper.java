package com.amazon.tv.jarvisuilibrary.cards;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.amazon.tv.jarvisuilibrary.R;

/**
 * Provides methods to draw border for Far Field cards
 */
public class FarFieldBorderHelper implements IBorderHelper {
    /**
     * Its alpha is 0, but drawBorder overrides the alpha on every draw.
     */
    public static final int BORDER_COLOR = Color.argb(0, 206, 206, 206);
    public LinearGradient mBorderShader;
    public float mTargetScaleDown = 0.1f;
    public float mBorderClickTranslation = mTargetScaleDown * 10.0f;
    public final Paint mBorderPaint;
    public float mStartingScale = 1f;

    public FarFieldBorderHelper() {
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(10);
        mBorderPaint.setColor(BORDER_COLOR);
    }

    /**
     * Draw border
     * @param selectionLevel Selection level of item
     * @param clickLevel Click level of item
     * @param view View to draw
     * @param canvas Canvas to draw on
     */
    @Override
    public void drawBorder(float selectionLevel, float clickLevel, View view, Canvas canvas) {
        int height = view.getMeasuredHeight();
        Resources resources = view.getResources();
        int width = view.getMeasuredWidth();
        float halfBorderWidth = resources.getDimension(R.dimen.border_width) / 2;
        // A selection of 1.0 gives 204 and 0.5 gives 102; below about 0.0025 it rounds to 0 and no
        // border is drawn.
        int alpha = Math.round(204.0f * selectionLevel);

        // Add this alpha value to border visibility effect
        mBorderPaint.setAlpha(alpha);

        if (alpha >= 1) {
            int startColor = resources.getColor(R.color.border_start_color);
            int[] colors = new int[]{startColor, resources.getColor(R.color.border_end_color), startColor};
            // Diagonal gradient from bottom-right to top-left using start, end, start, so both
            // corners match. A new shader is built on every draw.
            mBorderShader = new LinearGradient(width + halfBorderWidth, height + halfBorderWidth, -halfBorderWidth, -halfBorderWidth, colors, null,
                    Shader.TileMode.CLAMP);

            mBorderPaint.setShader(mBorderShader);
            // Stroke of fixed 10px drawn 5px outside each edge; it shows only when the view does
            // not clip to its outline.
            canvas.drawRoundRect(-5, -5, width + 5, height + 5, 6, 6, mBorderPaint);
        }
    }
}
