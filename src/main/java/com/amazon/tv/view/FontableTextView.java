package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.TextDelimiter;

/**
 * TextView that enables custom typefaces as well as text with highlighted
 * segments denoted by square brackets within the text.
 */
public class FontableTextView extends TextView
{
    /**
     * Stays 0 unless a parsed style turns on textShadow. setTextShadow reads it only when enabling
     * the shadow.
     */
    private int mShadowColor = 0;
    private boolean mLocaleBasedOnPfm = false;

    /**
     * No attribute set is passed here, so no font face, shadow, delimited text or locale setting
     * is applied.
     */
    public FontableTextView(Context context)
    {
        super(context);
    }

    public FontableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypefaceFromAttr(attrs);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setTypefaceFromAttr(attrs);
    }

    public void setColorFilter(ColorFilter colorFilter)
    {
        getPaint().setColorFilter(colorFilter);
        invalidate();
    }


    private void setTypefaceFromAttr(AttributeSet attrs)
    {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FontableTextView);
        // parseStyleAttrs recycles the array, so it must not be used after this call.
        parseStyleAttrs(styledAttrs);
    }

    /**
     * Set text shadow state.
     *
     * @param useShadow Whether text should be rendered with a shadow.
     */
    private void setTextShadow(final boolean useShadow)
    {
        Resources res = getResources();
        if (useShadow)
        {
            final float shadowDx = res.getDimension(R.dimen.ux_shadow_dx);
            final float shadowDy = res.getDimension(R.dimen.ux_shadow_dy);
            final float shadowRadius = res.getDimension(R.dimen.ux_shadow_radius);
            setShadowLayer(shadowRadius, shadowDx, shadowDy, mShadowColor);
        }
        else
        {
            // Disable shadowing.
            setShadowLayer(0f, 0f, 0f, 0);
        }
    }

    /**
     * Runs once for the constructor attributes and again for every setTextAppearance style.
     * fontFace is -1 when the attribute is absent.
     */
    private void parseStyleAttrs(TypedArray styledAttrs)
    {
        // Set font face from style attribute.
        final int fontFace = styledAttrs.getInt(R.styleable.FontableTextView_fontFace, -1);
        if (!isInEditMode())
        {
            FontUtils.setFont(this, fontFace);
        }

        final boolean useShadow = styledAttrs.getBoolean(R.styleable.FontableTextView_textShadow, false);
        if (useShadow)
        {
            int shadowColor = getResources().getColor(R.color.ux_shadow_color);
            // An android:shadowColor in the style takes priority over the ux_shadow_color
            // resource.
            mShadowColor = styledAttrs.getColor(R.styleable.FontableTextView_android_shadowColor, shadowColor);
        }
        // Called even when textShadow is false, so applying a style without it clears a shadow set
        // earlier.
        setTextShadow(useShadow);

        CharSequence delimitedText = styledAttrs.getText(R.styleable.FontableTextView_delimitedText);
        // Plain text takes precedence. delimitedText is used only while the view has no text yet.
        if (TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(delimitedText))
        {
            setDelimitedText(delimitedText);
        }

        // Overwritten on each parse. When it is false no locale call is made, so a locale applied
        // earlier stays in place.
        mLocaleBasedOnPfm = styledAttrs.getBoolean(R.styleable.FontableTextView_localeBasedOnPFM, false);
        if (mLocaleBasedOnPfm)
        {
            FontUtils.setTextViewLocaleBasedOnPfm(this);
        }

        styledAttrs.recycle();
    }

    /**
     * Sets the text of this TextView, delimited with [] to indicate sections
     * that should be highlighted.
     */
    public void setDelimitedText(CharSequence text)
    {
        // Only perform text replacement when possible.
        if (!TextUtils.isEmpty(text))
        {
            // Null and empty text skip replacement and go straight to TextView.
            text = TextDelimiter.performReplacements(text);
        }
        super.setText(text);
    }

    /**
     * Overridden to apply the specified text appearance to FontableTextView.
     *
     * @param context The Context the widget is running in
     * @param resid   The resource identifier of the style to apply
     */
    @Override
    public void setTextAppearance(Context context, int resid)
    {
        super.setTextAppearance(context, resid);
        TypedArray appearance = getContext().obtainStyledAttributes(resid, R.styleable.FontableTextView);
        parseStyleAttrs(appearance);
    }

    /**
     * Unlike the style path, this always calls FontUtils, passing the flag whether it is true or
     * false.
     */
    public void setLocaleBasedOnPfm(boolean localeBasedOnPfm)
    {
        this.mLocaleBasedOnPfm = localeBasedOnPfm;
        FontUtils.setTextViewLocale(this, localeBasedOnPfm);
    }

    public boolean getLocaleBasedOnPfm()
    {
        return mLocaleBasedOnPfm;
    }

    @Override
    public boolean canResolveLayoutDirection()
    {
        return true;
    }

    /**
     * Together with canResolveLayoutDirection returning true, the view reports LTR even under an
     * RTL locale.
     */
    @Override
    public int getLayoutDirection()
    {
        // Ignore the screen's layout direction -- always treat this view as LTR.
        return LAYOUT_DIRECTION_LTR;
    }
}
