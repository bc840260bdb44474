package com.amazon.tv.support.metrics.clickstream.model;

/**
 * Abstract and empty: it declares no response fields of its own.
 */
public abstract class ClickStreamResponse {
}
