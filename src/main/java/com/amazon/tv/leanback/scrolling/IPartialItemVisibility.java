package com.amazon.tv.leanback.scrolling;

/**
 * Whether items that cross the parent's edges are shown.
 */
public interface IPartialItemVisibility {
    void setShowPartiallyVisibleItems(boolean showPartiallyVisibleItems);

    boolean showPartiallyVisibleItems();
}
