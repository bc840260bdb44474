/*
 * Paints a list of ViewDecorations over a cover in list order and gathers their invalidation flags
 * into its own mInvalidated.
 */
package com.amazon.tv.carousel.decorations;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;

import java.util.ArrayList;

public final class ViewDecorator {
    private final Rect bounds;
    public ColorFilter mColorFilter;
    public final ArrayList<ViewDecoration> mDecorations;
    public boolean mInvalidated = false;

    public ViewDecorator() {
        this.mDecorations = new ArrayList<>();
        this.bounds = new Rect();
    }

    public final void drawDecorations(Canvas canvas, Rect coverBounds) {
        // Decorations receive this copy, not coverBounds, and it is restored after each one,
        // because a decoration may shrink it, as the watch progress bar does when sizing its fill.
        this.bounds.set(coverBounds);
        int s = this.mDecorations.size();
        for(int i = 0; i < s; i = i + 1) {
            ViewDecoration decoration = this.mDecorations.get(i);
            decoration.draw(canvas, this.bounds);
            boolean invalidated = false;
            if(decoration.mInvalidated) {
                decoration.mInvalidated = false;
                invalidated = true;
            }
            if(invalidated) {
                // Set when any decoration asked for it; this class never clears it.
                this.mInvalidated = true;
            }
            this.bounds.set(coverBounds);
        }
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        // Compared by reference; decorations added after a change do not receive the current
        // filter.
        if (this.mColorFilter != colorFilter) {
            int size = this.mDecorations.size();
            for(int i = 0; i < size; i++) {
                this.mDecorations.get(i).setColorFilter(colorFilter);
            }
            this.mColorFilter = colorFilter;
        }
    }
}
