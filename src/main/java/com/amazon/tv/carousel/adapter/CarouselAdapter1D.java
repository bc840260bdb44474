package com.amazon.tv.carousel.adapter;

import com.amazon.tv.carousel.view.ICarouselItemView;
import com.amazon.tv.sics.ImageManager;

/**
 * Carousel adapter for views derived from ICarouselItemView.
 *
 * @param <ViewType>  The class of the views that correspond to the item data.
 *
 **/
public abstract class CarouselAdapter1D<ViewType extends ICarouselItemView> extends CarouselAdapter {
    private boolean mEnableDimming;
    public ImageManager mImageManager;
    protected CarouselAdapter1DMode mMode;


    /**
     * Defaults: dimming on, no image manager, ONE_D mode.
     */
    public CarouselAdapter1D() {
        super();

        mEnableDimming = true;
        mImageManager = null;
        mMode = CarouselAdapter1DMode.ONE_D;
    }
}
