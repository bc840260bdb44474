package com.amazon.tv.support.common.exceptions;

/**
 * Abstract, so only subclasses can be thrown; it carries no message.
 */
public abstract class ClickstreamValidationException extends Exception {
    public ClickstreamValidationException() {

    }
}
