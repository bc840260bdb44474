/*
 * Styles a single-line, centered text view as a rounded button whose look follows focus. Gaining
 * focus swaps in a top-to-bottom gradient background and gray_500 text. Losing focus restores a
 * flat gray_300 background and gray_200 text. The constructor runs init, which builds both
 * drawables once and ends in the unfocused state, and onFocusChanged then switches between the two
 * looks. Focus navigation passes through FocusHelper, which decides the next view.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

public class SecondaryButton extends TextView {
    /**
     * Both backgrounds are built once in init and reused on every focus change, so they must exist
     * before clearHighlight or setHighlight runs.
     */
    public GradientDrawable mUnfocusedBackground;
    public GradientDrawable mFocusedBackground;

    /**
     * Constructor with context and attributes
     * @param context the context
     * @param attributeSet the attributes
     */
    public SecondaryButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Method to clear the highlight on view
     */
    public void clearHighlight() {
        setBackground(mUnfocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_200));
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            setHighlight();
        } else {
            clearHighlight();
        }
    }

    @Override
    public View focusSearch(int direction) {
        // The framework's default next view is computed first and handed to FocusHelper, whose
        // return value is the view actually used.
        return FocusHelper.focusSearchHonoringOverrides(this, direction, super.focusSearch(direction));
    }

    /**
     * Method to initialize the text element.
     *
     * @param context the context
     */
    public final void init(final Context context) {
        // The same pixel corner radius goes on both backgrounds, so the button's shape stays the
        // same in either focus state.
        int buttonCornerRadius = getResources().getDimensionPixelSize(R.dimen.secondary_button_corner_radius);

        mFocusedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {getResources().getColor(R.color.secondary_button_start_color), getResources().getColor(R.color.gray_100)});
        mFocusedBackground.setCornerRadius(buttonCornerRadius);

        mUnfocusedBackground = new GradientDrawable();
        mUnfocusedBackground.setCornerRadius(buttonCornerRadius);
        mUnfocusedBackground.setColor(getResources().getColor(R.color.gray_300));

        setGravity(Gravity.CENTER);
        setTypeface(Typeface.create(getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.secondary_button_text_size));
        setSingleLine(true);
        // Width wraps the text while height is fixed to the line-height dimension, and the top and
        // bottom padding set below sit inside that fixed height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.secondary_button_line_height)));
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_left_right);
        int topBottomPadding = getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_top_bottom);
        setPadding(sidePadding, topBottomPadding, sidePadding, topBottomPadding);

        // Applying the unfocused look last makes a new button start unhighlighted until it first
        // gains focus.
        clearHighlight();
    }

    /**
     * Method to set the highlight on the button view
     */
    public void setHighlight() {
        setBackground(mFocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_500));
    }
}
