/*
 * Stand-in for the Minerva metrics client: values the service fills in itself.
 */
package com.amazon.minerva.client.api;

public enum Predefined {
    DEVICE_TYPE,
    MARKETPLACE_ID
}
