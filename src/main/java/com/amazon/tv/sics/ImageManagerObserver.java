package com.amazon.tv.sics;

/**
 * Observers are held weakly by ImageManager, so an implementation must stay strongly referenced
 * elsewhere to keep receiving calls.
 */
public interface ImageManagerObserver {
    
    /**
     * Called when an image is evicted from memory.
     */
    public void onImageEvicted();
    
    /**
     * Called when an image's drawable is available and needs to be associated with a corresponding widget
     */
    public void refreshImageDisplay();
}
