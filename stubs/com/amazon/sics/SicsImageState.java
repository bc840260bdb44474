/*
 * Stand-in for the device's image cache service (SICS): where an image stands.
 */
package com.amazon.sics;

public enum SicsImageState {
    /** Neither downloaded nor in memory. */
    NotLoaded,
    /** On disk. */
    Downloaded,
    /** Decoded in memory, ready to draw. */
    Available
}
