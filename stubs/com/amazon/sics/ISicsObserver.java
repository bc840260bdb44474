/*
 * Stand-in for the device's image cache service (SICS): the type of an observer of the cache.
 */
package com.amazon.sics;

public interface ISicsObserver {
}
