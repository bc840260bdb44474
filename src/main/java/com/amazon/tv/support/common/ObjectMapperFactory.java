/*
 * Holds one ObjectMapper, configured once in a static initializer and shared by every caller that
 * asks for it.
 */
package com.amazon.tv.support.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public abstract class ObjectMapperFactory {
    public static ObjectMapper mapper;

    static {
        // Make the default Json Factory
        JsonFactory factory = new JsonFactory();
        mapper = new ObjectMapper(factory);

        // Adding support for single value arrays.
        mapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

        // An empty JSON string is read as null for object-typed properties instead of failing.
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);

        // Unknown fields in a response are ignored rather than rejected.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        // Objects with no serializable properties are written as empty JSON objects instead of
        // raising an error.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

        // Dates are written as text rather than numeric timestamps.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    public static ObjectMapper getDefaultObjectMapperInstance() {
        return mapper;
    }
}
