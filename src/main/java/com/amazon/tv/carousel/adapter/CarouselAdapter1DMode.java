package com.amazon.tv.carousel.adapter;

/**
 * Whether a 1D adapter's views are shown in a one-row or a two-row carousel.
 */
public enum CarouselAdapter1DMode {
    ONE_D,
    TWO_D
}
