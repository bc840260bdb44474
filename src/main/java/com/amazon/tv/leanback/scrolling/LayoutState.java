package com.amazon.tv.leanback.scrolling;

/**
 * Represents the state of a layout in terms of animation/scrolling.
 */
public class LayoutState{

    /**
     * Common parameter for all the transforms.
     * Represents the scrolling degree and is the main parameter for
     * scrolling effects that are implemented at layout transformation
     * level.
     */
    public float mDistanceToSelected;

    public LayoutState(float distanceToSelected) {
        mDistanceToSelected = distanceToSelected;
    }

    /**
     * Returns the current value of the item distance to selected.
     */
    public float getDistanceToSelected() {
        return mDistanceToSelected;
    }

    /**
     * LayoutTransform writes this every animation frame; 0 is the entered/selected end and 1 the
     * left end.
     */
    public void setDistanceToSelected(float mDistanceToSelected) {
        this.mDistanceToSelected = mDistanceToSelected;
    }
}
