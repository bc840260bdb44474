/*
 * A RelativeLayout that always reports left-to-right layout direction and says it can resolve
 * direction, so its children lay out LTR whatever the locale.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutLTR extends RelativeLayout {
    public RelativeLayoutLTR(Context context) {
        super(context);
    }

    public RelativeLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutLTR(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canResolveLayoutDirection() {
        return true;
    }

    /**
     * A fixed LTR value makes start and end rules resolve to left and right.
     */
    @Override
    public int getLayoutDirection() {
        return LAYOUT_DIRECTION_LTR;
    }
}
