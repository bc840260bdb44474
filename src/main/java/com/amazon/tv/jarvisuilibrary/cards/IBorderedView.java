package com.amazon.tv.jarvisuilibrary.cards;

/**
 * A view whose focus border follows a selection level (0 unselected, 1 fully selected).
 */
public interface IBorderedView {
    void setSelectionLevel(float level);
}
