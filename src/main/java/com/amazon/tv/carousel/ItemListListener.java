/*
 * Interface with one no-argument callback, onItemListChanged, for implementers to receive
 * list-change notices.
 */
package com.amazon.tv.carousel;

public interface ItemListListener {
    void onItemListChanged();
}
