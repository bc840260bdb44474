package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.uilibrary.R;

import java.util.TreeMap;

/**
 * TextView that enables inserting icons in text. Adding icons can be done by modifying
 * the text to be set with strings denoting where to place icons.
 * For instance: "Press [HOME] to go back to previous screen" will include a home icon
 * in place of the [HOME] string.
 * Supported icon graphics are specified in shared map @sIconMap, and must be within
 * brackets or they will be ignored.
 */
public class IconTextView extends FontableTextView
{
    /**
     * Keys are matched exactly and case-sensitively against the text between brackets, so "[home]"
     * stays plain text.
     */
    private static final TreeMap<String, Integer> sIconMap = new TreeMap<>();
    private final Rect mTextBounds = new Rect();

    static
    {
        sIconMap.put("BACK", R.drawable.hurley_hint_back);
        sIconMap.put("HOME", R.drawable.hurley_hint_home);
        sIconMap.put("MENU", R.drawable.hurley_hint_menu);
        sIconMap.put("REWIND", R.drawable.hurley_hint_rewind);
        sIconMap.put("PLAY", R.drawable.hurley_hint_play_pause);
        sIconMap.put("FAST_FORWARD", R.drawable.hurley_hint_ff);
        sIconMap.put("BACK_WHITE", R.drawable.hurley_hint_back_white);
        sIconMap.put("HOME_WHITE", R.drawable.hurley_hint_home_white);
        sIconMap.put("MENU_WHITE", R.drawable.hurley_hint_menu_white);
        sIconMap.put("REWIND_WHITE", R.drawable.hurley_hint_rewind_white);
        sIconMap.put("PLAY_WHITE", R.drawable.hurley_hint_play_pause_white);
        sIconMap.put("FAST_FORWARD_WHITE", R.drawable.hurley_hint_ff_white);
        sIconMap.put("A", R.drawable.thunder_hint_a);
        sIconMap.put("X", R.drawable.thunder_hint_x);
        sIconMap.put("LOCK", R.drawable.lock_icon);
        sIconMap.put("WPS", R.drawable.ic_wps);
    }

    public IconTextView(Context context)
    {
        super(context);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    // keep track of the max drawable height so we can adjust our view height
    // if the line spacing attribute is too small the icon will bleed into
    // the views above and below. We will constrain the view to fit the drawables
    // in this situation
    private int mMaxDrawableHeight = 0;

    /**
     * Sets the text of the view. Will process the text for instances of strings denoting
     * icons. These icons are defined in a shared map @sIconMap.
     *
     * @param text       Text that may contain icon text strings, denoted by brackets.
     * @param bufferType Type of the text buffer.
     */
    @Override
    public void setText(CharSequence text, final BufferType bufferType)
    {
        // Null is treated as empty text, which still goes through as an empty spannable.
        if (text == null)
            text = "";

        // It would be nice if we could just read drawables from the text,
        // but there is no way to distinguish between icon strings and
        // regular text. So we process the text for instances of icon strings
        // and apply the appropriate drawable from our resources.
        final SpannableString spanText = new SpannableString(text);

        final String string = text.toString();
        final int len = string.length();
        int startBracket = 0;
        int endBracket = 0;
        int imageTextStartIndex;
        int imageTextEndIndex;

        // Reset on every call so icons from earlier text do not keep enlarging the view.
        mMaxDrawableHeight = 0;

        // look for each instance of the [...] region and try to insert a drawable
        // at the brackets
        while (startBracket < len)
        {
            // The search resumes at the last "]". In "[[HOME]" the key is "[HOME", which is not in
            // the map, so no icon is placed.
            startBracket = string.indexOf("[", endBracket);
            if (startBracket < 0)
                break;

            endBracket = string.indexOf("]", startBracket);
            // An unclosed "[" ends the scan, and the rest of the text stays as written.
            if (endBracket < 0)
                break;

            final String iconKey = string.substring(startBracket + 1, endBracket);
            if (sIconMap.containsKey(iconKey))
            {
                // For "Press [HOME] to", start is 6 and end is 12, so the span covers both
                // brackets and the key.
                imageTextStartIndex = startBracket;
                imageTextEndIndex = endBracket + 1;

                int iconIndex = sIconMap.get(iconKey);
                Drawable d = getResources().getDrawable(iconIndex);
                if (d != null)
                {
                    // Icons are drawn at their intrinsic size, not scaled to the text size.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    // assign span to region
                    final CenterableDrawableSpan span = new CenterableDrawableSpan(d);
                    spanText.setSpan(span, imageTextStartIndex, imageTextEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Keeps the tallest icon for onMeasure.
                    mMaxDrawableHeight = Math.max(mMaxDrawableHeight, d.getIntrinsicHeight());
                }
            }
        }

        // Always SPANNABLE. The bufferType argument is not used.
        super.setText(spanText, BufferType.SPANNABLE);
    }


    /**
     * Measures the view and determines if the drawable icons will bleed into the views
     * above and below if the line spacing is too small.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // check the height of the text to determine if we have to expand
        // to fit the maximum drawable height
        if (getText() == null || getText().length() == 0)
            return;

        String text = getText().toString();
        // Bounds are measured over the whole string, bracket keys included, as a single line. A 40
        // px icon over 28 px text adds 12 px to the measured height.
        getPaint().getTextBounds(text, 0, text.length(), mTextBounds);
        int textHeight = mTextBounds.height();
        int hDelta;
        if (mMaxDrawableHeight > textHeight)
        {
            hDelta = mMaxDrawableHeight - textHeight;
            // The added height is not limited by heightMeasureSpec.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + hDelta);
        }
    }

    /** Initializes view by checking for icon strings in the text and loading icons. */
    private void init()
    {
        // TextView's constructor already calls setText before this class's field initializers run,
        // and those initializers then reset mMaxDrawableHeight to 0. Setting the text again
        // recomputes the spans and the height.
        setText(getText());
    }

}
