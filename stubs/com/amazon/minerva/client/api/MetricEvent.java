/*
 * Stand-in for the Minerva metrics client's event: named values of one schema.
 */
package com.amazon.minerva.client.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    public final String mGroupId;
    public final String mSchemaId;
    public final Map<String, Object> mValues = new LinkedHashMap<>();

    public MetricEvent(String groupId, String schemaId) {
        mGroupId = groupId;
        mSchemaId = schemaId;
    }

    public void addLong(String key, long value) {
        mValues.put(key, value);
    }

    public void addDouble(String key, double value) {
        mValues.put(key, value);
    }

    public void addString(String key, String value) {
        mValues.put(key, value);
    }

    public void addPredefined(Predefined predefined) {
        mValues.put(predefined.name(), predefined);
    }

    @Override
    public String toString() {
        return mGroupId + "/" + mSchemaId + " " + mValues;
    }
}
