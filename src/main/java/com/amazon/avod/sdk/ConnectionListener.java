package com.amazon.avod.sdk;

/**
 * General listener for connection messages.
 */
public interface ConnectionListener {

    /**
     * Called on the main thread once the purchase service is bound, so a purchase may be made.
     */
    default void onConnected() {
    }
}
