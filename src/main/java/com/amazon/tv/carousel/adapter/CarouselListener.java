package com.amazon.tv.carousel.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.carousel.CarouselView;

/**
 * Carousel listener whose callbacks do nothing.
 **/
public class CarouselListener implements ICarouselListener {

    /**
     * Interface callback - Informs the listener the carousel view has been added
     *
     * @param carouselView view that was added
     */
    @Override
    public void onCarouselViewAdded(CarouselView<?> carouselView) {
        // Do nothing; derived classes to override
    }

    /**
     * Interface callback - Informs the listener the carousel view was removed
     *
     * @param carouselView View that was removed
     */
    @Override
    public void onCarouselViewRemoved(CarouselView<?> carouselView) {
        // Do nothing; derived classes to override
    }

    /**
     * Interface callback - Called when an item leaves the selected state.
     *
     * @param cv  Carousel that caused the state transition.
     * @param v   View that corresponds to the item.
     * @param position The position/index of the view within the Adapter's current list of data
     */
    @Override
    public final void onCarouselItemUnSelected(CarouselView<?> cv, View v, int position) {
        // Do nothing
    }

    /**
     * Interface callback - Called when an item enters the selected state.
     *
     * @param cv  Carousel that caused the state transition.
     * @param v   View that corresponds to the item placed in the selected state.
     * @param position The position/index of the view within the Adapter's current list of data
     */
    @Override
    public final void onCarouselItemSelected(CarouselView<?> cv, View v, int position) {
        // Do nothing
    }

    /**
     * Interface callback for item click.  Returns True if the click is handled.
     *
     * @param cv Carousel the item belongs to.
     * @param v  View that corresponds to the clicked item.
     * @param position The position/index of the view within the Adapter's current list of data
     */
    @Override
    public final boolean onCarouselItemClicked(CarouselView<?> cv, View v, int position) {
        // Final and always false, so in CarouselAdapter's dispatch this listener never consumes a
        // click and the next listener is tried.
        return false;
    }

    /**
     * Final and always false: a long click always passes on to the next listener.
     */
    @Override
    public final boolean onCarouselItemLongClicked(CarouselView<?> cv, View v, int position) {
        return false;
    }

    /**
     * Not final, unlike the click handlers. A subclass may return true to consume the key and stop
     * further dispatch.
     */
    @Override
    public boolean onCarouselKeyDown(CarouselView<?> cv, View v, int position, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Interface callback - Called when the carousel requests the item's visual state to be set up.
     *
     * @param carousel  Carousel that caused the state transition.
     * @param child The carousel item that needs to be updated visually.
     * @param position The position/index of the view within the Adapter's current list of data
     * @param selectAmount 0..1 interpolation value from unselected (0) to fully selected (1)
     * @param setupVector 0..1 interpolation value for the setup state.
     */
    @Override
    public void onCarouselItemSetup(CarouselView<?> carousel, View child, int position, float selectAmount, float setupVector) {
        // Do nothing; derived classes to override
    }

    /**
     * Interface callback for rebinding a view to its data.
     *
     * @param cv Handle to the carousel view
     * @param v Group view to rebind
     * @param position Position in the adapter data that this view is now bound to
     */
    @Override
    public void onCarouselItemUpdate(CarouselView<?> cv, View v, int position) {
        // Do nothing; derived classes to override
    }

    /**
     * Interface callback - Informs the listener the Item View is going away
     *
     * @param carousel carousel that the item view exists in
     * @param child View that is about to get detached
     */
    @Override
    public final void onCarouselItemViewDetached(CarouselView<?> carousel, View child) {
        // Do nothing
    }

    /**
     * Interface callback - Called when a long scroll starts.
     *
     * @param carousel carousel that is scrolling
     */
    @Override
    public final void onCarouselLongScrollStart(CarouselView<?> carousel) {
        // Do nothing
    }

    /**
     * Interface callback - Called when a long scroll ends.
     *
     * @param carousel carousel that finished scrolling
     */
    @Override
    public final void onCarouselLongScrollEnd(CarouselView<?> carousel) {
        // Do nothing
    }

    /**
     * Interface callback - Called when a tap scroll starts.
     *
     * @param carousel carousel that is scrolling
     * @param selectedView the selected view
     */
    @Override
    public final void onCarouselTapScrollStart(CarouselView<?> carousel, View selectedView) {
        // Do nothing
    }

    /**
     * Interface callback - Called when a tap scroll ends.
     *
     * @param carousel carousel that finished scrolling
     * @param selectedView the selected view
     */
    @Override
    public final void onCarouselTapScrollEnd(CarouselView<?> carousel, View selectedView) {
        // Do nothing
    }

    /**
     * Interface callback - Called when the carousel is entered.
     *
     * @param carousel carousel that was entered
     */
    @Override
    public final void onCarouselEnter(CarouselView<?> carousel) {
        // Do nothing
    }

    /**
     * Not final: a subclass may override this to react when the carousel's items change.
     */
    @Override
    public void onCarouselItemsChanged(CarouselView<?> carousel) {
        // Do nothing; derived classes to override
    }
}
