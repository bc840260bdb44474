/*
 * Base for anything ViewDecorator paints over a cover. Subclasses implement draw and may set
 * mInvalidated, which ViewDecorator reads and clears after each draw.
 */
package com.amazon.tv.carousel.decorations;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;

import com.amazon.tv.util.Releasable;

public abstract class ViewDecoration implements Releasable {
    boolean mInvalidated = false;
    protected ColorFilter mColorFilter;

    public abstract void draw(Canvas canvas, Rect rect);

    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
    }

    @Override
    public void release() {}
}
