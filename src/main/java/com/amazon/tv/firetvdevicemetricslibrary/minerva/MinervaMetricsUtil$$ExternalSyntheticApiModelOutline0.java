/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.amazon.tv.firetvdevicemetricslibrary.minerva;

public abstract class MinervaMetricsUtil$$ExternalSyntheticApiModelOutline0 {
}
