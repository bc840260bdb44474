/*
 * Draws a drawable vertically centred on the text rather than on the baseline, by reading the
 * paint's font metrics and translating the canvas so the drawable's centre meets the text's
 * centre.
 */
package com.amazon.tv.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Drawable span that is vertically centred on the text as opposed to sitting on the baseline.
 */
public final class CenterableDrawableSpan extends DynamicDrawableSpan {

    private final Drawable mDrawable;
    /**
     * Reused by every draw call, so reading the metrics allocates nothing.
     */
    private final Paint.FontMetricsInt mFontMetrics;

    public CenterableDrawableSpan(final Drawable drawable) {
        super(ALIGN_BASELINE);
        this.mDrawable = drawable;
        this.mFontMetrics = new Paint.FontMetricsInt();
    }

    @Override
    public final void draw(
            final Canvas canvas,
            final CharSequence text,
            final int start,
            final int end,
            final float x,
            final int top,
            final int y,
            final int bottom,
            final Paint paint) {

        // Save and restore keep the translation from shifting whatever is drawn on the canvas
        // afterwards.
        canvas.save();

        paint.getFontMetricsInt(this.mFontMetrics);

        final float middle = -mFontMetrics.ascent + mFontMetrics.descent;
        final float halfMiddle = 0.5f * middle;
        final float halfMiddleBounds = 0.5f * this.mDrawable.getBounds().height();
        // With ascent -20 and descent 6, halfMiddle is 13. A 10px drawable gives halfMiddleBounds
        // 5, so with bottom 100 the top is 82 and the drawable's centre is at 87.
        final float spanTop = bottom - halfMiddle - halfMiddleBounds;

        canvas.translate(x, spanTop);
        this.mDrawable.draw(canvas);

        canvas.restore();
    }

    @Override
    public final Drawable getDrawable() {
        return this.mDrawable;
    }
}
