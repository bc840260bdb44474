/*
 * Base adapter that also acts as a carousel callback hub: each ICarouselListener method it
 * receives is passed on, in list order, to the listeners in mCarouselListeners. Because these
 * relay methods are final, a subclass cannot intercept them. Void callbacks reach every listener,
 * while the click, long-click and key callbacks stop at the first listener that returns true and
 * report true, otherwise false. Static helpers return shared constants for padding and image URL
 * parameters.
 */
package com.amazon.tv.carousel.adapter;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.sics.ImageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base adapter class for carousel sources.
 *
 * Forwards all carousel callbacks to its registered listeners.
 **/
public abstract class CarouselAdapter extends BaseAdapter implements ICarouselListener {
    private static final String TAG = CarouselAdapter.class.getSimpleName();

    /**
     * Public set of carousels; the LinkedHashSet iterates in insertion order and holds each
     * carousel at most once, comparing by equals.
     */
    public final Set<CarouselView<?>> mCarouselList = new LinkedHashSet<CarouselView<?>>();

    /**
     * One Rect shared by the whole class, with all four edges at zero from new Rect();
     * getViewPadding returns this same object, so a caller that writes to it changes the padding
     * every other caller sees.
     */
    static final Rect mNoPaddingRect = new Rect();

    /**
     * Receives every relayed callback; the reference is final, but the list contents can change.
     */
    private final List<ICarouselListener> mCarouselListeners;


    public CarouselAdapter() {
        super();
        // The ArrayList keeps registration order and accepts the same listener twice, in which
        // case that listener is called twice per event.
        mCarouselListeners = new ArrayList<ICarouselListener>();
    }

    /**
     * Interface callback - Informs the adapter the carousel view has been added
     *
     * @param carouselView view that was added
     */
    @Override
    public final void onCarouselViewAdded(CarouselView<?> carouselView) {
        // The index loop re-reads size() on each pass, so a listener appended during dispatch is
        // also called this round, while removing one mid-loop shifts later entries down and skips
        // the next listener.
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselViewAdded(carouselView);
        }
    }

    /**
     * Interface callback - Informs the adapter the carousel view was removed
     *
     * @param carouselView View that was removed
     */
    @Override
    public final void onCarouselViewRemoved(CarouselView<?> carouselView) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselViewRemoved(carouselView);
        }
    }

    @Override
    public final void onCarouselItemUnSelected(CarouselView<?> cv, View v, int position) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselItemUnSelected(cv, v, position);
        }
    }

    @Override
    public final void onCarouselItemSelected(CarouselView<?> cv, View v, int position) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselItemSelected(cv, v, position);
        }
    }

    @Override
    public final boolean onCarouselItemClicked(CarouselView<?> cv, View selectedView, int position) {
        // Short-circuits: with listeners A, B and C where B returns true, only A and B run and the
        // click counts as handled; with no listeners the method returns false.
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            if (mCarouselListeners.get(i).onCarouselItemClicked(cv, selectedView, position)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean onCarouselItemLongClicked(CarouselView<?> cv, View v, int position) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            if (mCarouselListeners.get(i).onCarouselItemLongClicked(cv, v, position)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean onCarouselKeyDown(CarouselView<?> cv, View v, int position, int keyCode, KeyEvent event) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            if (mCarouselListeners.get(i).onCarouselKeyDown(cv, v, position, keyCode, event)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void onCarouselItemSetup(CarouselView<?> carousel, View child, int position, float selectAmount, float setupVector) {
        // Arguments pass through unchanged; CarouselItem.createView calls this with selectAmount 0
        // and setupVector 1 before measuring, then may call it again with the real values, so
        // listeners get repeated calls for one item.
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselItemSetup(carousel, child, position, selectAmount, setupVector);
        }
    }

    @Override
    public final void onCarouselItemUpdate(CarouselView<?> cv, View current, int position) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselItemUpdate(cv, current, position);
        }
    }

    @Override
    public final void onCarouselItemViewDetached(CarouselView<?> carousel, View child) {
        // CarouselItem.detachView calls this after it removes the view from the carousel and adds
        // it to the reuse pool, so listeners see a view that may be handed out again.
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselItemViewDetached(carousel, child);
        }
    }

    @Override
    public final void onCarouselLongScrollStart(CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselLongScrollStart(carousel);
        }
    }

    @Override
    public final void onCarouselLongScrollEnd(CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselLongScrollEnd(carousel);
        }
    }

    @Override
    public final void onCarouselTapScrollStart(CarouselView<?> carousel, View selectedView) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselTapScrollStart(carousel, selectedView);
        }
    }

    @Override
    public final void onCarouselTapScrollEnd(CarouselView<?> carousel, View selectedView) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselTapScrollEnd(carousel, selectedView);
        }
    }

    @Override
    public final void onCarouselEnter(CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselEnter(carousel);
        }
    }

    @Override
    public final void onCarouselItemsChanged(CarouselView<?> carousel) {
        for (int i = 0; i < mCarouselListeners.size(); i++) {
            mCarouselListeners.get(i).onCarouselItemsChanged(carousel);
        }
    }

    public static void onShow() {
        // Do nothing
    }

    /**
     * Returns Carousel View Padding.
     * This is always the shared, empty Rect.
     *
     * @return Carousel view padding.
     */
    public static Rect getViewPadding() {
        return mNoPaddingRect;
    }

    /**
     * Returns the URL parameters used for carousel images.
     *
     * @return ImageManager.UrlParams instance
     */
    public static ImageManager.UrlParams getImageUrlParams() {
        // Returns the same FOR_CAROUSEL constant for every adapter and item.
        return ImageManager.UrlParams.FOR_CAROUSEL;
    }
}
