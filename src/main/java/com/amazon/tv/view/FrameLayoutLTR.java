/*
 * Pins a FrameLayout to left-to-right by overriding both layout-direction queries, so its children
 * keep LTR placement under right-to-left locales. The three constructors pass straight through to
 * FrameLayout.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** FrameLayout that always lays out left-to-right, regardless of locale. */
public class FrameLayoutLTR extends FrameLayout {
    public FrameLayoutLTR(Context context) {
        super(context);
    }

    public FrameLayoutLTR(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrameLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
        return;
    }

    public int getLayoutDirection() {
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Returning true marks the fixed direction as always resolvable, so resolution never has to
     * wait on a parent.
     */
    public boolean canResolveLayoutDirection() {
        return true;
    }
}
