package com.amazon.tv.metrics;

/**
 * Provides the metrics session id.
 */
public interface ISessionIdManager {
    /**
     * May return null: DcmSessionIdManager returns null while neither metrics nor its cache has an
     * id.
     */
    String getSessionId();
}
