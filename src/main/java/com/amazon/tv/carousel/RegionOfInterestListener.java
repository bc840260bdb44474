package com.amazon.tv.carousel;

/**
 * Told which adapter positions, first to last, are in a paging view's region of interest.
 */
public interface RegionOfInterestListener {
    void onRegionOfInterestChanged(int first, int last);
}
