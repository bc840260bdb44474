package com.amazon.tv.carousel;

import com.amazon.sics.IFileIdentifier;

/**
 * Gives the image a cover shows when its own image is missing.
 */
public interface MissingImageFactory {
    IFileIdentifier getMissingImage();
}
