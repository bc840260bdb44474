package com.amazon.avod.sdk;

/**
 * General listener for connection messages.
 */
public interface ConnectionListener {
}
