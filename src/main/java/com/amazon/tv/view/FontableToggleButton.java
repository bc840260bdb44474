/*
 * Applies a custom font face to a ToggleButton, read from the FontableToggleButton styleable
 * either in layout attributes at construction or in a style passed to setTextAppearance; both
 * paths end in setFont, which hands the value to FontUtils. Each constructor then calls init to
 * assign a framework switch id when none is set.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ToggleButton;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;

import java.lang.reflect.Field;

/**
 * Toggle Button that enables custom typefaces.
 */
public class FontableToggleButton extends ToggleButton
{
    private static final String TAG = FontableToggleButton.class.getSimpleName();

    public FontableToggleButton(Context context)
    {
        // With no attributes, no font lookup happens here, only the id assignment.
        super(context);
        init();
    }

    public FontableToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypefaceFromAttr(attrs);
        init();
    }

    public FontableToggleButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setTypefaceFromAttr(attrs);
        init();
    }

    /**
     * Sets the toggle switch id in case it hasn't been set.
     */
    private void init()
    {
        // Only a zero or negative id is replaced, so an id given in layout XML is kept.
        if (getId() <= 0)
        {
            try
            {
                // Any failure, such as a missing class or field, is caught and logged, and the id
                // stays unchanged.
                final Class<?> idClass = Class.forName("com.android.internal.R$id");
                final Field field = idClass.getField("switchWidget");
                final int switchId = field.getInt(null);
                setId(switchId);
            }
            catch (Throwable t)
            {
                // Ignore errors setting ID.
                Log.w(TAG, "init: exception", t);
            }
        }
    }

    private void setTypefaceFromAttr(AttributeSet attrs)
    {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FontableToggleButton);
        setFont(styledAttrs);
    }

    @Override
    public void setTextAppearance(Context context, int resid)
    {
        super.setTextAppearance(context, resid);
        TypedArray appearance = getContext().obtainStyledAttributes(resid, R.styleable.FontableToggleButton);
        setFont(appearance);
    }

    /**
     * Look up font face and apply it.
     *
     * @param styledAttrs Style attributes to check.
     */
    private void setFont(TypedArray styledAttrs)
    {
        final int fontFace = styledAttrs.getInt(R.styleable.FontableToggleButton_fontFace, -1);

        // setFont owns the array and recycles it, so callers must not touch it afterwards.
        styledAttrs.recycle();

        if (!isInEditMode())
            FontUtils.setFont(this, fontFace);
    }

}
