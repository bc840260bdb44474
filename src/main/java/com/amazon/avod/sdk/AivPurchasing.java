package com.amazon.avod.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.avod.sdk.internal.ArgUtils;
import com.amazon.avod.sdk.internal.purchasing.DisconnectRunnable;
import com.amazon.avod.sdk.internal.purchasing.PurchaseConnection;
import com.amazon.avod.sdk.purchasing.PurchaseHandler;

/**
 * An object allowing interaction with Amazon as a purchasing user.
 */
public final class AivPurchasing {

    /**
     * Every public call delegates to this connection. It is set once here and never replaced.
     */
    private final PurchaseConnection mPurchaseConnection;

    AivPurchasing(final Context context, final ConnectionListener connectionListener) {
        ArgUtils.verifyNotNull(context, "context must not be null");
        ArgUtils.verifyNotNull(connectionListener, "connectionListener must not be null");
        mPurchaseConnection = new PurchaseConnection(context, connectionListener);
    }

    /**
     * Attempts to bind to the Amazon Instant Video application.
     *
     * @return true if the binding was started; false if the purchase service is not available or could not be bound.
     */
    public boolean connect() {
        final PurchaseConnection purchaseConnection = mPurchaseConnection;
        // A null intent means no installed app resolved the purchase service when the connection
        // was built. Binding is refused here rather than attempted with a null intent.
        if (purchaseConnection.mServiceConnection.mServiceIntent == null) {
            Log.w("AmazonInstantVideoSDK",
                    "Cannot connect to the purchase service because it is not supported by the installed AV app.");
            return false;
        }
        return purchaseConnection.mServiceConnection.bind();
    }

    /**
     * Returns true if this Purchasing object is currently connected to the Amazon
     * Instant Video application.
     *
     * @return true if connected ; false otherwise
     */
    public boolean isConnected() {
        // This is true only while the service is bound and its interface is held. A disconnect
        // clears the interface, which turns this false.
        return mPurchaseConnection.mServiceConnection.mServiceConnection.isConnected();
    }


    /**
    * Schedules cleanup of the purchase connection and shuts down its background executor.
    */
    public void cleanup() {
        final PurchaseConnection purchaseConnection = mPurchaseConnection;
        // The cleanup task is queued before shutdown so it still runs. After shutdown the executor
        // accepts no new tasks, so later purchase requests cannot be queued.
        purchaseConnection.mBackgroundExecutor.execute(new DisconnectRunnable(purchaseConnection));
        purchaseConnection.mBackgroundExecutor.shutdown();
    }


    /**
     * Initiates a purchase of an offer.
     *
     * @param titleId The marketplace ID of the item to be purchased.
     * @param offerId The marketplace ID of the offer that is being purchased.
     * @param handler The PurchaseHandler to be notified about the result of the purchase, or null if
     *                no handler is needed.  Note that you will receive the handler's callbacks on the main thread.
     * @param localProfileId The profile ID passed along with the purchase request.
     * @return true once the request has been handed to the background executor (this does not guarantee
     *         that it will be successfully processed).
     * @throws AppNotConnectedException when the SDK is not connected to the AIV app.
     */
    public boolean purchase$47ce2545(final String titleId, final String offerId,
            final PurchaseHandler handler, final String localProfileId) throws AppNotConnectedException {
        // The connection is checked before the arguments. An unconnected call throws here, even
        // with null IDs.
        if (!isConnected()) {
            throw new AppNotConnectedException();
        }
        Log.i("AmazonInstantVideoSDK", "Purchase called in ClientSDK");
        final PurchaseConnection purchaseConnection = mPurchaseConnection;
        ArgUtils.verifyNotNull(titleId, "titleId");
        ArgUtils.verifyNotNull(offerId, "offerId");
        // This stays null when no handler is given, so the runnable receives no response handler.
        PurchaseConnection.AidlPurchaseResponseHandler responseHandler = null;
        if (handler != null) {
            // Deliver the handler's callbacks on the main thread
            final PurchaseConnection.UiProxyPurchaseHandler uiHandler = new PurchaseConnection.UiProxyPurchaseHandler(
                    new Handler(Looper.getMainLooper()), handler);
            responseHandler = new PurchaseConnection.AidlPurchaseResponseHandler(uiHandler);
        }
        // The request runs off the calling thread. Returning true only means it was queued.
        purchaseConnection.mBackgroundExecutor.execute(new PurchaseConnection.AidlBackgroundPurchaseRunnable(
                purchaseConnection.mServiceConnection, titleId, offerId, responseHandler, localProfileId));
        return true;
    }
}
