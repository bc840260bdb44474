/*
 * Stand-in for the device's image cache service (SICS): the stage of a request that a state is
 * asked for.
 */
package com.amazon.sics;

public enum SicsOperationProgress {
    /** What the image is now. */
    Current,
    /** What it is being brought to. */
    Pending,
    /** What was last asked for. */
    Request
}
