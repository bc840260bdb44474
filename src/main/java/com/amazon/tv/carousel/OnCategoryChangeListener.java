package com.amazon.tv.carousel;

/**
 * Listener that a paging view holds for changes of the category it shows.
 */
public interface OnCategoryChangeListener {
}
