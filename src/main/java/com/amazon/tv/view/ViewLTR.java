/*
 * Overrides the two layout-direction queries so the view reports its direction as resolvable and
 * returns LTR, ignoring any direction inherited from a parent or set on the view; the constructors
 * only forward to View.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** View that always lays out left-to-right, regardless of locale. */
public class ViewLTR extends View {
    public ViewLTR(Context context) {
        super(context);
    }

    public ViewLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLTR(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canResolveLayoutDirection() {
        return true;
    }

    @Override
    public int getLayoutDirection() {
        return LAYOUT_DIRECTION_LTR;
    }
}
