package com.amazon.tv.leanback.scrolling;

/**
 * Adds collapse level, row catchup and partial-item visibility to the distance to selected.
 */
public class GridState extends LayoutState implements IPartialItemVisibility{

    /**
     * The "collapsed" equivalent of {@link LayoutState#mDistanceToSelected}.
     * If mCollapsedLevel == 0.0f then the items are in normal state.
     */
    public float mCollapsedLevel;


    /**
     * Represents the cumulative remainder of the rows collapsed level.
     */
    public float mCumulativeRowCatchup = 0;

    /**
     * On by default; ScaleSelectedTransform hides items that cross the parent's edges only when
     * this is false.
     */
    public boolean mShowPartiallyVisibleItems = true;


    /**
     * Off by default, so children never fade with the collapse level unless this is enabled.
     */
    public boolean mCollapsible = false;



    public GridState(float parentDistanceToSelected, float parentCollapsedLevel) {
        super(parentDistanceToSelected);
        mCollapsedLevel = parentCollapsedLevel;

    }
    /**
     * Defaults to distance 1.0, meaning fully away from the selection, and collapsed level 0.0,
     * meaning normal state.
     */
    public GridState() {
        this(1.0f, 0.0f);
    }


    public float getCollapsedLevel() {
        return mCollapsedLevel;
    }

    /**
     * If true the transform items will fade out when out of
     * the visible list of views while collapsing.
     */
    public boolean isCollapsible() {
        return mCollapsible;
    }
    /**
     * Configures the transform to make items fade out when out of
     * the visible list of views while collapsing.
     */
    public void setCollapsible(boolean collapsible) {
        mCollapsible = collapsible;
    }

    public void setCumulativeRowCatchup(float cumulativeRowCorrection) {
        this.mCumulativeRowCatchup = cumulativeRowCorrection;
    }

    @Override
    public void setShowPartiallyVisibleItems(boolean showPartiallyVisibleItems) {
        this.mShowPartiallyVisibleItems = showPartiallyVisibleItems;
    }

    @Override
    public boolean showPartiallyVisibleItems() {
        return mShowPartiallyVisibleItems;
    }
}
