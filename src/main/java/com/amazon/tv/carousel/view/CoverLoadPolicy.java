package com.amazon.tv.carousel.view;

/**
 * Decides in which order covers load and which covers may show their images.
 */
public interface CoverLoadPolicy {
    boolean getLoadLeftToRight();

    boolean canShowImage(int adapterIndex);
}
