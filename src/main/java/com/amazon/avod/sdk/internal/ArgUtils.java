package com.amazon.avod.sdk.internal;

/**
 * Argument validation helpers.
 */
public final class ArgUtils {

    /**
     * Verifies that an argument is not null.
     *
     * @param argument the object to verify. This may not be null.
     * @param errorMessage if the argument is null, this will be used as the message included in the exception.
     * @return the input, if it is not null.
     */
    public static <T> T verifyNotNull(final T argument, final String errorMessage) {
        // Returning the argument lets the check sit inside an expression. A null always raises
        // IllegalArgumentException with the given message.
        if (argument == null) {
            throw new IllegalArgumentException(errorMessage);
        }
        return argument;
    }
}
