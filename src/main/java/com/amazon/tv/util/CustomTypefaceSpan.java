/*
 * Caches one span per font type in an EnumMap, created on first request from that type's typeface;
 * the span sets that typeface on the paint both for measuring and for drawing.
 */
package com.amazon.tv.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.EnumMap;
import java.util.Map;

/**
 * A span that draws its text in one of the library's typefaces. One span per font type is
 * shared.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private static final Map<FontUtils.FontType, CustomTypefaceSpan> sSpans =
            new EnumMap<>(FontUtils.FontType.class);
    private final Typeface mTypeface;

    private CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * Synchronized so two threads asking for the same type at once never each create and store a
     * span.
     */
    public static synchronized CustomTypefaceSpan getTypefaceSpan(FontUtils.FontType type) {
        CustomTypefaceSpan span = sSpans.get(type);
        if (span == null) {
            span = new CustomTypefaceSpan(type.getTypeface());
            sSpans.put(type, span);
        }
        return span;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Setting the typeface while measuring too keeps measured widths matching the drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
