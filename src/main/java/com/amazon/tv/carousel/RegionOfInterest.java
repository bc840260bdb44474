/*
 * Plain holder of two public ints, a listener list and a transaction counter, all set to empty or
 * zero by the constructor.
 */
package com.amazon.tv.carousel;

import java.util.ArrayList;

public final class RegionOfInterest {

    final ArrayList<RegionOfInterestListener> listeners;
    public int first;
    public int second;

    int mNumberOfTransactions;

    public RegionOfInterest() {
        listeners = new ArrayList<RegionOfInterestListener>();
        mNumberOfTransactions = 0;
        first = 0;
        second = 0;
    }
}
