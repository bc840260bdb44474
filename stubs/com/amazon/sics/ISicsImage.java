/*
 * Stand-in for the device's image cache service (SICS): one cached image, its state per stage
 * of a request, and the request the caller makes of it.
 */
package com.amazon.sics;

import android.graphics.drawable.Drawable;

public interface ISicsImage {
    SicsImageState getImageState(SicsOperationProgress progress);

    boolean isValid();

    Drawable getDrawable();

    IFileIdentifier getFileIdentifier();

    Object getUserObject();

    void setUserObject(Object userObject);

    void requestPriority(long priority);

    void requestImageState(SicsImageState state);
}
