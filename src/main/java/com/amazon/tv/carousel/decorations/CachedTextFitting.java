/*
 * Remembers whether a string fits a pixel width under a given paint, and hands back the string, a
 * replacement, or an end-ellipsized copy. Callers run updateTextFitting whenever the text, width
 * or paint may have changed, then call getFittingText to draw. The ellipsized copy is built lazily
 * and kept until the inputs change.
 */
package com.amazon.tv.carousel.decorations;

import android.text.TextPaint;
import android.text.TextUtils;

final class CachedTextFitting {
    private TextPaint mPaint;
    private String mReplacementText;
    private String mEllipsizedText;
    private String mText;
    private int mWidth;
    private boolean mTextWillFit;

    CachedTextFitting() {
        this.mTextWillFit = true;
    }

    /**
     * Returns true when the cached inputs changed. Text is compared with equals but paint by
     * reference, so a different TextPaint with equal settings still counts as a change and forces
     * a re-measure. For example, text measuring 120 px at width 100 sets mTextWillFit to false.
     */
    public final boolean updateTextFitting(String text, int width, TextPaint paint) {
        boolean changed = true;
        if(text == null) {
            if(this.mText == null) {
                changed = false;
            }

            // No new text: clear the cached state. This only counts
            // as a change if there was text before.
            this.mText = null;
            this.mWidth = 0;
            this.mPaint = null;
            this.mEllipsizedText = null;
            this.mTextWillFit = true;
        } else if(!text.equals(this.mText) || width != this.mWidth || paint != this.mPaint) {
            changed = true;
            this.mText = text;
            this.mWidth = width;
            this.mPaint = paint;
            this.mEllipsizedText = null;
            float measuredWidth = this.mPaint.measureText(this.mText);
            this.mTextWillFit = (measuredWidth <= (float)width);
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Before any text has been set, mTextWillFit is true, so this returns null.
     */
    public final String getFittingText() {
        String fitting;
        if(this.mTextWillFit) {
            fitting = this.mText;
        } else if(this.mReplacementText != null) {
            fitting = this.mReplacementText;
        } else {
            if(this.mEllipsizedText == null) {
                this.mEllipsizedText = (String) TextUtils.ellipsize(this.mText, this.mPaint, this.mWidth, TextUtils.TruncateAt.END);
            }
            fitting = this.mEllipsizedText;
        }
        return fitting;
    }

    public final void reset() {
        this.mText = null;
        this.mWidth = 0;
        this.mPaint = null;
        this.mTextWillFit = true;
        this.mEllipsizedText = null;
        this.mReplacementText = null;
    }
}
