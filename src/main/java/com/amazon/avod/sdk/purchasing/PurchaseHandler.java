package com.amazon.avod.sdk.purchasing;

/**
 * Receives the results of a purchase started with
 * {@link com.amazon.avod.sdk.AivPurchasing#purchase$47ce2545}. The SDK calls it on the main thread.
 */
public interface PurchaseHandler {

    /**
     * A message from the purchase service while the purchase is still going on, for example to
     * finish it on another device.
     */
    void handleOutOfBandNotification(OutOfBandNotification notification);

    /**
     * The purchase went through.
     */
    void handleSuccess();

    /**
     * The purchase failed.
     *
     * @param errorResponse the failure details, or {@code null} if the service gave none.
     */
    void handleFailure(PurchaseErrorResponse errorResponse);
}
