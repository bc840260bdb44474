/*
 * A focusable frame layout that draws a selection border over its children. It picks its border
 * painter once, at construction, from the jvBorderStyle attribute through BorderHelperProvider.
 * Callers drive the effect with setSelectionLevel and setClickLevel; each stores the level but
 * schedules a redraw only when the level moves by more than 0.01. dispatchDraw hands the current
 * levels to the helper. Outline clipping is turned off while a border is visible so it can paint
 * outside the bounds, and turned back on once the level is 0.01 or below.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;

public class BorderedFrameLayout extends FrameLayout implements IBorderedView {
    public static final float HIGHLIGHT_LEVEL_INCREMENT = 0.01f;
    public static final int BORDER_STYLE_NORMAL = 1;
    public static final int BORDER_STYLE_FARFIELD = 2;
    public int mBorderStyle;
    public float mLastRenderedSelectionLevel = 0.0f;
    public float mPreSelectionLevel = 0.0f;
    public float mSelectionLevel = 0.0f;
    public float mClickLevel = 0.0f;
    public IBorderHelper mBorderHelper;
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first so the border lands on top of them.
        super.dispatchDraw(canvas);

        if (mSelectionLevel > HIGHLIGHT_LEVEL_INCREMENT) {
            setClipToOutline(false);    // Disable clipping if necessary to render border
            // The border is painted while selection is rising or holding, or when the level is
            // within 0.01 of the last painted one. For example, with a previous level of 0.5, a
            // current level of 0.4 and a last painted level of 0.5, painting is skipped this
            // frame.
            if (mSelectionLevel >= mPreSelectionLevel || (Math.abs(mLastRenderedSelectionLevel - mSelectionLevel) < HIGHLIGHT_LEVEL_INCREMENT)) {
                mBorderHelper.drawBorder(mSelectionLevel, mClickLevel, this, canvas);
                mLastRenderedSelectionLevel = mSelectionLevel;
            }
        } else {
            if (!getClipToOutline()) {    // Restore outline clipping once the border is no longer shown
                setClipToOutline(true);
            }
        }
        // Remembering this frame's level lets the next frame tell a falling level from a rising
        // one.
        mPreSelectionLevel = mSelectionLevel;
    }

    /**
     * Constructor with context and attributes
     * @param context the context
     * @param attr the attributes
     */
    public BorderedFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init(attr, 0, context);
    }

    public int getBorderStyle() {
        return mBorderStyle;
    }

    /*
         * Element initialisation
         */
    public final void init(AttributeSet attr, int defStyle, Context context) {
        int borderStyle = BORDER_STYLE_NORMAL;

        if (attr != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attr, R.styleable.lbBorderedImageView, defStyle, 0);

            if (typedArray.hasValue(R.styleable.lbBorderedImageView_jvBorderStyle)) {
                borderStyle = typedArray.getInt(R.styleable.lbBorderedImageView_jvBorderStyle, BORDER_STYLE_NORMAL);
            }
            typedArray.recycle();
        }

        setBorderStyle(borderStyle);

        setWillNotDraw(false);
        setFocusable(true);

        ViewUtil.roundViewCorner(getContext(),this);
        // The helper is resolved after the style is stored because the provider switches on
        // mBorderStyle. The cast needs the application context to be an Application instance.
        mBorderHelper = BorderHelperProvider.getInstance().get(mBorderStyle, (Application)context.getApplicationContext());
    }

    public void setBorderStyle(int style) {
        mBorderStyle = style;
    }

    public void setClickLevel(float level) {
        if (Math.abs(mClickLevel - level) > HIGHLIGHT_LEVEL_INCREMENT) {
            invalidate();
        }
        mClickLevel = level;
    }

    @Override
    public void setSelectionLevel(float level) {
        if (Math.abs(mSelectionLevel - level) > HIGHLIGHT_LEVEL_INCREMENT) {
            postInvalidateOnAnimation();
        }
        mSelectionLevel = level;
        // Any new selection level wipes the click effect, so a click level only survives if it is
        // set after the selection level.
        mClickLevel = 0;
    }
}
