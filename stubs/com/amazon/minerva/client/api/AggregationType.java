/*
 * Stand-in for the Minerva metrics client: how aggregated values combine.
 */
package com.amazon.minerva.client.api;

public enum AggregationType {
    SIMPLE_AVG
}
