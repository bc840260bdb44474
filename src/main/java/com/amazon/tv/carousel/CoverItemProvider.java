package com.amazon.tv.carousel;

/**
 * A Cover Item Provider is an object that provides access to its cover item information.
 */
public interface CoverItemProvider {

    /**
     * Gets Image URL.
     *
     * @return the image URL
     */
    String getImageUrl();
}
