/*
 * Declares the callbacks a carousel view makes to its listener: events of the carousel itself
 * (added, removed, entered, items changed), per-item events that carry the item's view and
 * position, and start and end pairs for long scrolls and for tap scrolls.
 */
package com.amazon.tv.carousel.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.carousel.CarouselView;

/**
 * Callbacks of a carousel view about itself and its items. The boolean callbacks return true when
 * they handled the event.
 */
public interface ICarouselListener {
    void onCarouselViewAdded(CarouselView<?> carouselView);

    void onCarouselViewRemoved(CarouselView<?> carouselView);

    void onCarouselItemUnSelected(CarouselView<?> cv, View v, int position);

    void onCarouselItemSelected(CarouselView<?> cv, View v, int position);

    boolean onCarouselItemClicked(CarouselView<?> cv, View v, int position);

    boolean onCarouselItemLongClicked(CarouselView<?> cv, View v, int position);

    boolean onCarouselKeyDown(CarouselView<?> cv, View v, int position, int keyCode, KeyEvent event);

    /**
     * Unlike the other item callbacks, this one also gets two float amounts besides the child and
     * its position.
     */
    void onCarouselItemSetup(CarouselView<?> carousel, View child, int position, float selectAmount, float setupVector);

    void onCarouselItemUpdate(CarouselView<?> cv, View v, int position);

    void onCarouselItemViewDetached(CarouselView<?> carousel, View child);

    void onCarouselLongScrollStart(CarouselView<?> carousel);

    void onCarouselLongScrollEnd(CarouselView<?> carousel);

    /**
     * Unlike the long-scroll pair, the tap-scroll pair also receives the selected view.
     */
    void onCarouselTapScrollStart(CarouselView<?> carousel, View selectedView);

    void onCarouselTapScrollEnd(CarouselView<?> carousel, View selectedView);

    void onCarouselEnter(CarouselView<?> carousel);

    void onCarouselItemsChanged(CarouselView<?> carousel);
}
