package com.amazon.avod.sdk;

import android.content.Context;

import com.amazon.avod.sdk.internal.ArgUtils;

/**
 * Top-level access to Amazon Instant Video features.
 */
public final class AmazonInstantVideo {

    /**
     * @return a connection to the Amazon Instant Video application's purchasing features.
     */
    public static AivPurchasing getPurchasing(final Context context,
                                              final ConnectionListener connectionListener) {
        // Nulls are rejected here with the bare argument name. The constructor's own null checks
        // then never fire on this path.
        return new AivPurchasing(ArgUtils.verifyNotNull(context, "context"),
                                 ArgUtils.verifyNotNull(connectionListener, "connectionListener"));
    }
}
