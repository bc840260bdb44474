package com.amazon.avod.sdk.purchasing;

/**
 * Notification with a displayable title and message.
 */
public final class OutOfBandNotification extends DisplayableResponse {
    /**
     * Constructor.
     */
    public OutOfBandNotification(final String title, final String message) {
        // Adds no state of its own; it is distinguished from other displayable responses only by
        // its type.
        super(title, message);
    }
}
