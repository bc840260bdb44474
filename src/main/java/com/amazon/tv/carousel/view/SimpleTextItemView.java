/*
 * Shows one line of text in a carousel item; it takes its TextView from the inflated layout by the
 * simple_text id and forwards text and color to it.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.uilibrary.R;

/**
 * Basic implementation of carousel item view to display simple text.
 */
public class SimpleTextItemView extends CarouselItemView {

    private TextView mTextView;

    public SimpleTextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUse2dListShadows(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setText and setTextColor use this field, so they need inflation to have finished first.
        mTextView = (TextView) findViewById(R.id.simple_text);
        mTextView.setSelectAllOnFocus(true);
    }

    public void setText(String string) {
        mTextView.setText(string);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }
}
