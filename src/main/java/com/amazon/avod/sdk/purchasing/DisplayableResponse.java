package com.amazon.avod.sdk.purchasing;

import com.amazon.avod.sdk.internal.ArgUtils;

/**
 * Parent class containing common UI-displayable parts of a purchase response.
 */
abstract class DisplayableResponse {
    private final String mTitle;
    private final String mMessage;

    /**
     * Constructor.
     */
    DisplayableResponse(final String title, final String message) {
        // Both fields are final and assigned once here, so a response's title and message never
        // change after construction.
        mTitle = ArgUtils.verifyNotNull(title, "title");
        mMessage = ArgUtils.verifyNotNull(message, "message");
    }

    /**
     * Get the title of this response. Can be used as a title in a dialog.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get the message of this response. Can be used as a message in a dialog.
     */
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass name, so an OutOfBandNotification prints as
        // "OutOfBandNotification{title=..., message=...}".
        return String
                .format("%s{title=%s, message=%s}", getClass().getSimpleName(), mTitle, mMessage);
    }
}
