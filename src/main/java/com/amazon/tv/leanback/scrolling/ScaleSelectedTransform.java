/*
 * Scales each item view about its left edge by up to mMaxVerticalScaleFactor as its scroll percent
 * nears 0. It shifts items with negative percent by the width gained by scaled items, raises Z and
 * sets a selection level on bordered views. Items past their parent's left or right edge fade out.
 * The effect level combines the scroll percent with the larger of the parent's and this
 * transform's distance to selected, and the parent GridState's collapse and partial-visibility
 * settings drive the alpha.
 */
package com.amazon.tv.leanback.scrolling;

import android.view.View;

import com.amazon.tv.jarvisuilibrary.cards.IBorderedView;

/**
 * ScaleSelectedTransform scales selected elements.
 */
public class ScaleSelectedTransform extends CollapsibleTransform {

    public float mFirstScaledItemWidth = -1;
    public float mSecondScaledItemWidth = -1;
    public int mChildrenInterspace = 0;


    public ScaleSelectedTransform(float selectedScale) {
        this(selectedScale, new GridState());
    }

    public ScaleSelectedTransform(float selectedScale, final GridState parentState) {
        super(parentState);
        mMaxVerticalScaleFactor = selectedScale;
    }

    private static final float MAX_TRANSLATION_FACTOR = -10;

    @Override
    public void transformItemView(final View itemView, float scrollPercent_dorVX, float scrollPercent_dorVY, int verticalScroll) {
        super.transformItemView(itemView, scrollPercent_dorVX, scrollPercent_dorVY, verticalScroll);
        final float positionNormalizedBetweenZeroAndOne = (1.0f - Math.min(Math.abs(scrollPercent_dorVY), 1.0f));
        // Taking the larger distance means that if either the parent or this grid is fully away
        // from selection (distance 1), the item gets no scale, shift or Z boost.
        final float reverseDistanceToSelectedIfOnScreen = 1.0f - Math.max(mParentState.getDistanceToSelected(), ((GridState)mLayoutState).getDistanceToSelected());
        final float selectionPerItemAnimationLevel = positionNormalizedBetweenZeroAndOne * reverseDistanceToSelectedIfOnScreen;
        final float translationPerItemAnimationLevel = (1.0f - positionNormalizedBetweenZeroAndOne) * reverseDistanceToSelectedIfOnScreen;
        // Example: scroll percent 0.25, both distances 0 and scale 1.2 give a selection level of
        // 0.75, a translation level of 0.25 and scaleFactor = 1 + 0.2 * 0.75 = 1.15.
        final float scaleFactor = 1.0f + (mMaxVerticalScaleFactor - 1.0f) * selectionPerItemAnimationLevel;

        itemView.setPivotX(0f);
        itemView.setPivotY(itemView.getHeight() / 2);
        itemView.setScaleX(scaleFactor);
        itemView.setScaleY(scaleFactor);

        // Widths gained by items at percents in [0,1) and [-1,0) are cached across calls and start
        // at -1. The shift below reads them, so its result depends on which items were transformed
        // earlier.
        if(scrollPercent_dorVY < 1.0f && scrollPercent_dorVY >= 0.0f){
            mFirstScaledItemWidth = (scaleFactor - 1.0f) * itemView.getWidth();
        }else if(scrollPercent_dorVY < 0.0f && scrollPercent_dorVY >= -1.0f){
            mSecondScaledItemWidth = (scaleFactor - 1.0f) * itemView.getWidth();
        }

        float dir = scrollPercent_dorVY < 0.0f ? -1 : 1;

        // Positive percent nudges by -10 times the translation level. Between -1 and 0 the item
        // shifts by the first cached width, and below -1 by both widths, each plus the nudge with
        // its sign flipped. Exactly 0 gives no shift.
        itemView.setTranslationX((scrollPercent_dorVY > 0.0f ? MAX_TRANSLATION_FACTOR * translationPerItemAnimationLevel :
                                    (scrollPercent_dorVY < 0.0f ? ((scrollPercent_dorVY >= -1.0f ? mFirstScaledItemWidth : mFirstScaledItemWidth + mSecondScaledItemWidth) + (dir * MAX_TRANSLATION_FACTOR * translationPerItemAnimationLevel)) : 0.0f)
                                  ));
        itemView.setZ(selectionPerItemAnimationLevel);

        // An item counts as out of bounds when it extends past either side of its parent, which is
        // cast to a View.
        boolean parentLeftRightBounds = (((View) itemView.getParent()).getRight() < itemView.getRight() || ((View) itemView.getParent()).getLeft() > itemView.getLeft());
        boolean parentIsLeanbackGrid = mParentState instanceof  GridState;
        boolean leanbackGridParentCollapsing = false;

        if(parentIsLeanbackGrid){
            GridState parentGridState = (GridState) mParentState;
            // Collapsing requires a collapsible parent whose collapsed level is above 0 by at
            // least the vicinity threshold.
            leanbackGridParentCollapsing = parentGridState.isCollapsible() &&
                                            parentGridState.getCollapsedLevel() > 0 &&
                                          !sameVicinity(parentGridState.getCollapsedLevel(), 0.0f);
        }

        boolean parentHasPartVisibilityItems = true;

        if(mParentState instanceof IPartialItemVisibility){
            parentHasPartVisibilityItems = ((IPartialItemVisibility)mParentState).showPartiallyVisibleItems();
        }

        // Hiding partial items takes precedence over the collapse fade. Both fade branches use a
        // hardware layer, and the in-bounds branch drops it.
        if(parentLeftRightBounds && !parentHasPartVisibilityItems){
            // Is out of the parent's bounds and not allowed to show partial items.
            itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            itemView.setAlpha(0f);
        }
        else if (parentLeftRightBounds && leanbackGridParentCollapsing) {

            // The item is out of its parent bounding box and the leanback grid is collapsing. Set the alpha value
            // based on the collapsed level.

            itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Example: a collapsed level of 0.3 leaves the out-of-bounds item at alpha 0.7.
            itemView.setAlpha(1 - ((GridState)mParentState).getCollapsedLevel());
        }
        else{
            itemView.setAlpha(1f);
            itemView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        if (itemView instanceof IBorderedView) {
            IBorderedView borderView = (IBorderedView) itemView;
            borderView.setSelectionLevel(selectionPerItemAnimationLevel);
        }
    }
}
