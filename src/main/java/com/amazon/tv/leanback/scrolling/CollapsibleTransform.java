/*
 * Base for transforms backed by a GridState. Each setter and getter here casts mLayoutState to
 * GridState and forwards to it, so these calls read and write the state passed to the constructor.
 */
package com.amazon.tv.leanback.scrolling;

public abstract class CollapsibleTransform extends LayoutTransform implements IPartialItemVisibility {

    public CollapsibleTransform(final GridState parentState) {
        super(parentState);
    }

    /**
     * The catchup accumulates over one layout pass, so it is cleared before each layout to stop
     * the previous pass's remainder carrying over.
     */
    @Override
    public void init() {
        // Reinitialize the catchup value before layout.
        ((GridState) mLayoutState).setCumulativeRowCatchup(0.0f);
    }

    public void setCollapsible(boolean collapsible) {
        ((GridState) mLayoutState).setCollapsible(collapsible);
    }

    @Override
    public void setShowPartiallyVisibleItems(final boolean showPartiallyVisibleItems) {
        ((GridState) mLayoutState).setShowPartiallyVisibleItems(showPartiallyVisibleItems);
    }

    @Override
    public boolean showPartiallyVisibleItems() {
        return ((GridState) mLayoutState).showPartiallyVisibleItems();
    }
}
