/*
 * Wraps the list of clickstream entries to send; toString prints the list using each element's own
 * toString.
 */
package com.amazon.tv.support.metrics.clickstream.model;

import java.util.List;

public class ClickStreamRequest {

    public List entryList;

    public void setEntryList(List entryList) {
        this.entryList = entryList;
    }

    @Override
    public String toString() {
        return "ClickStreamRequest{" +
                "entryList=" + entryList +
                '}';
    }
}
