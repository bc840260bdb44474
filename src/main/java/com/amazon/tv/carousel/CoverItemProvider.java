package com.amazon.tv.carousel;

/**
 * A Cover Item Provider is an object that provides access to its cover item information.
 *
 * @param <T> the type of the item whose cover is provided
 */
public interface CoverItemProvider<T> {

    /**
     * Gets Image URL.
     *
     * @return the image URL
     */
    String getImageUrl();

    String getTitle();

    /** True when the cover stands for a stack of items. */
    boolean isStack();

    /** True when the cover is a collage of its items' covers. */
    boolean isCollage();

    boolean showMissingImage();

    boolean scaleSemiTransparentImageDown();
}
