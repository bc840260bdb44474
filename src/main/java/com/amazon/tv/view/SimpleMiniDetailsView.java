/*
 * A plain fontable text view that meets the mini-details view contract without behaviour of its
 * own. It ignores the listener and the configuration callback, declines every key event, and
 * exposes its layout resource through a static getter.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.uilibrary.R;

public class SimpleMiniDetailsView extends FontableTextView implements IMiniDetailsView {


    // CONSTRUCTOR(S)


    public SimpleMiniDetailsView(final Context context) {
        super(context);
    }


    public SimpleMiniDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public SimpleMiniDetailsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    // EXPOSED APIs


    public static int getLayoutId() {
        // Static, so callers can inflate this layout before any instance exists.
        return R.layout.simple_mini_details_layout;
    }


    @Override
    public void setListener(IMiniDetailsListener listener) {
        // Intentionally empty
    }


    @Override
    public final void onConfigured() {
        // Intentionally empty
    }


    /**
     * This method is final and always returns false, so key presses pass on to other handlers and
     * subclasses cannot change that.
     */
    @Override
    public final boolean handleKeyDown(final Context context, final int keyCode, final KeyEvent event, final IMiniDetailsListener listener) {
        // false means the key event is not handled.
        return false;
    }
}
