package com.amazon.avod.sdk.purchasing;

import com.amazon.avod.sdk.internal.ArgUtils;

/**
 * An error response for a failed purchase.
 */
public final class PurchaseErrorResponse extends DisplayableResponse {
    private final String mErrorCode;
    private final String mErrorActionType;

    /**
     * Constructor.
     */
    public PurchaseErrorResponse(final String title, final String message,
            final String errorCode, final String errorActionType) {
        // Title and message go through the parent's checks before the error code and action type
        // are checked here.
        super(title, message);

        // Like the title and message, the error code and action type are final and never change
        // after construction.
        mErrorCode = ArgUtils.verifyNotNull(errorCode, "errorCode");
        mErrorActionType = ArgUtils.verifyNotNull(errorActionType, "errorActionType");
    }

    /**
     * Get the error code of this errored purchase.
     */
    public final String getErrorCode() {
        return mErrorCode;
    }

    /**
     * Get the error action type for this errored purchase.
     */
    public final String getErrorActionType() {
        return mErrorActionType;
    }
}
