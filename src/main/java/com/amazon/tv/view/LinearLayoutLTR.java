/*
 * Gives a LinearLayout a fixed left-to-right layout direction by overriding both methods that
 * report direction.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** LinearLayout that always lays out left-to-right, regardless of locale. */
public class LinearLayoutLTR extends LinearLayout {
    public LinearLayoutLTR(Context context) {
        super(context);
    }

    public LinearLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutLTR(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canResolveLayoutDirection() {
        // Always true, since the direction below is constant and needs no parent.
        return true;
    }

    @Override
    public int getLayoutDirection() {
        // Any direction set through setLayoutDirection or XML is ignored by this getter.
        return LAYOUT_DIRECTION_LTR;
    }
}
