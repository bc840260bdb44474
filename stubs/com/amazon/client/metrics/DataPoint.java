/*
 * Stand-in for the device metrics (DCM) client's data point: a named value.
 */
package com.amazon.client.metrics;

public class DataPoint {
    public final String mName;
    public final String mValue;

    public DataPoint(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
