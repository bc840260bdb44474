/*
 * Wraps carousel item content in a RelativeLayout that holds its own decorator, dimming filter and
 * shadow decoration. setDimmedAmount passes the dimming filter's colour filter to the decorator.
 * setMode and setUse2dListShadows write the shadow decoration's 2D-shadow flag. All constructors
 * chain to the three-argument one, which creates the shadow decoration and turns drawing on.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;
import com.amazon.tv.carousel.decorations.ShadowDecoration;
import com.amazon.tv.carousel.decorations.ViewDecorator;
import com.amazon.tv.view.DimmingColorFilter;

/**
 * This class's primary purpose is to be a "decorator", in that it wraps another view, and adds
 * features like shadows and dimming.
 *
 */
public class CarouselItemView extends RelativeLayout implements ICarouselItemView
{
    protected final ViewDecorator mDecorator = new ViewDecorator();

    protected final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter();

    /**
     * Static, so one Rect is shared by every instance rather than allocated per view.
     */
    protected static Rect mViewPadding = new Rect();

    /**
     * Also static and shared across all instances.
     */
    private final static Rect mCachedContentBounds = new Rect();

    private static ShadowDecoration mDummyShadowDecoration = null;

    protected final ShadowDecoration mShadowDecoration;

    public ViewDecorator getDecorator()
    {
        return mDecorator;
    }

    public CarouselItemView(Context context)
    {
        this(context, null);
    }

    public CarouselItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CarouselItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Built here rather than at declaration because it needs the Context.
        mShadowDecoration = new ShadowDecoration(context);

        // ViewGroups skip onDraw by default, so this flag must be cleared for the layout to draw
        // itself.
        setWillNotDraw(false);
    }

    /**
     * For the 1D mode, we want the shadows to be off and for the 2D mode,
     * we want the shadows to be on
     */
    public void setUse2dListShadows(boolean use2dListShadows)
    {
        mShadowDecoration.mUse2dListShadows = use2dListShadows;
        return;
    }

    protected float getSelectAmount() {
        return mShadowDecoration.mSelectedAmount;
    }

    @Override
    final public boolean setDimmedAmount(float dimmedAmount)
    {
        boolean dimmedAmountChanged = false;

        // The decorator is updated and the view redrawn only when the filter's setter reports a
        // change, so repeating the same amount costs nothing and returns false.
        if (mDimmingColorFilter.setDimmedAmount(dimmedAmount)) {
            mDecorator.setColorFilter(mDimmingColorFilter.getColorFilter(0xFF));
            invalidate();
            dimmedAmountChanged = true;
        }

        return dimmedAmountChanged;
    }

    @Override
    public float getDimmedAmount()
    {
        return mDimmingColorFilter.mDimAmount;
    }

    public void setMode(CarouselAdapter1DMode mode) {
        // A null mode throws NullPointerException at the switch, and any mode other than these two
        // leaves the shadow flag unchanged.
        switch (mode) {
            case ONE_D:
                setUse2dListShadows(false);
                break;
            case TWO_D:
                setUse2dListShadows(true);
                break;
        }
    }

}
