package com.amazon.tv.carousel;

import android.widget.Adapter;

/**
 * A view that pages through the items of an adapter: it tells listeners which items are in its
 * region of interest and when its item list changes, and reloads its images on request.
 */
public interface PagingView {
    Adapter getAdapter();

    void refreshImages();

    void addRegionOfInterestListener(RegionOfInterestListener listener);

    void removeRegionOfInterestListener(RegionOfInterestListener listener);

    RegionOfInterest getRegionOfInterest();

    void addItemListListener(ItemListListener listener);

    void removeItemListListener(ItemListListener listener);

    void setOnCategoryChangeListener(OnCategoryChangeListener listener);

    OnCategoryChangeListener getOnCategoryChangeListener();
}
