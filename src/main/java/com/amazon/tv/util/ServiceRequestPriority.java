package com.amazon.tv.util;

/**
 * Priority levels for service requests.
 *
 */
public enum ServiceRequestPriority {
    /**
     * NOTE: Always put new values in order of increasing priority. To the extent that implementation of {@link
     * #getPriority()} changes the {@link #min} method may also need to be updated.
     *
     * NOTE: {@link #getPriority()} returns the value below, and we often directly compare that value. If these values
     * change there will likely be a bug.
     */
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    private final int mPriority;

    ServiceRequestPriority(int priority) {
        this.mPriority = priority;
    }

    /**
     * Compare the two requests to return the requests with the minimum priority. In the case where priorities are equal,
     * the first request is returned.
     *
     * @param first
     *            the first request to compare
     * @param second
     *            the second request to compare
     * @return the lower priority request of the two parameters
     */
    public static ServiceRequestPriority min(final ServiceRequestPriority first, final ServiceRequestPriority second) {
        // When one argument is null the other is returned, and two nulls give null.
        ServiceRequestPriority result = first;
        if (first == null) {
            result = second;
        } else if (second == null) {
            result = first;
        } else if (second.getPriority() < first.getPriority()) {
            result = second;
        }
        return result;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return mPriority;
    }
}
