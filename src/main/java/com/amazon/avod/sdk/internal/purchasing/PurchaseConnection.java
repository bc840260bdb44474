package com.amazon.avod.sdk.internal.purchasing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.avod.sdk.ConnectionListener;
import com.amazon.avod.sdk.Constants;
import com.amazon.avod.sdk.internal.ArgUtils;
import com.amazon.avod.sdk.internal.BlockingBindingConnection;
import com.amazon.avod.sdk.internal.aidl.AivPurchasingResponse;
import com.amazon.avod.sdk.internal.aidl.AivPurchasingSdk;
import com.amazon.avod.sdk.purchasing.OutOfBandNotification;
import com.amazon.avod.sdk.purchasing.PurchaseErrorResponse;
import com.amazon.avod.sdk.purchasing.PurchaseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class manages the connection to the AIV Purchasing Service.
 */
public final class PurchaseConnection {
    /**
     * Adapts a raw binder to AivPurchasingSdk so BlockingBindingConnection can return a typed
     * service, either the local Stub or a Proxy.
     */
    private static final BlockingBindingConnection.BinderAsInterface<AivPurchasingSdk> BINDER_AS_PURCHASING_SDK =
            new BlockingBindingConnection.BinderAsInterface<AivPurchasingSdk>() {
                @Override
                public AivPurchasingSdk asInterface(final IBinder binder) {
                    return AivPurchasingSdk.Stub.asInterface(binder);
                }
            };

    /** The blocking binding connection to the purchasing service. */
    public final BlockingBindingConnection<AivPurchasingSdk> mServiceConnection;

    /**
     * Executor to use for performing background work.
     */
    public final ExecutorService mBackgroundExecutor;

    /**
     * Constructs a new connection with a single-thread background executor.
     * @param context the application context, should not be null
     * @param connectionListener an add-on interface for connection events, may be null
     */
    public PurchaseConnection(final Context context, final ConnectionListener connectionListener) {
        // A core size of 0 with an unbounded queue means at most one worker ever exists. The first
        // task starts it, later tasks wait in FIFO order, and the worker exits after 30 idle
        // seconds. Purchases therefore run one at a time in submission order.
        this (new BlockingBindingConnection<AivPurchasingSdk>(
                        context,
                        AivPurchasingSdk.class,
                        BINDER_AS_PURCHASING_SDK,
                        connectionListener),
                new ThreadPoolExecutor(
                        0,
                        1,
                        30L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>()));
    }

    private PurchaseConnection(final BlockingBindingConnection<AivPurchasingSdk> serviceConnection,
            final ExecutorService backgroundExecutor) {
        mServiceConnection = serviceConnection;
        mBackgroundExecutor = backgroundExecutor;
    }

    /**
     * Callback for handling purchase responses. Posts every call to the wrapped handler
     * through the given UI handler.
     */
    public static final class UiProxyPurchaseHandler implements PurchaseHandler {
        /**
         * Callbacks posted here run later on the handler's thread, in the order they were posted.
         * The calling thread returns before the wrapped handler runs.
         */
        private final Handler mUiHandler;
        final PurchaseHandler mPurchaseHandler;

        /**
         * Constructs a new UiProxyPurchaseHandler.
         * @param uiHandler the handler the callbacks are posted to.
         * @param purchaseHandler the handler whose callbacks are posted to uiHandler.
         */
        public UiProxyPurchaseHandler(final Handler uiHandler, final PurchaseHandler purchaseHandler) {
            mUiHandler = ArgUtils.verifyNotNull(uiHandler, "uiHandler");
            mPurchaseHandler = ArgUtils.verifyNotNull(purchaseHandler, "purchaseHandler");
        }

        @Override
        public final void handleOutOfBandNotification(final OutOfBandNotification notification) {
            final class OutOfBandNotificationRunnable implements Runnable {
                @Override
                public final void run() {
                    mPurchaseHandler.handleOutOfBandNotification(notification);
                }
            }

            mUiHandler.post(new OutOfBandNotificationRunnable());
        }

        @Override
        public final void handleSuccess() {
            final class SuccessRunnable implements Runnable {
                @Override
                public final void run() {
                    mPurchaseHandler.handleSuccess();
                }
            }

            mUiHandler.post(new SuccessRunnable());
        }

        @Override
        public final void handleFailure(final PurchaseErrorResponse e) {
            final class FailureRunnable implements Runnable {
                @Override
                public final void run() {
                    mPurchaseHandler.handleFailure(e);
                }
            }

            mUiHandler.post(new FailureRunnable());
        }
    }

    /*
     * Static so that it holds no reference to the outer class.
     */
    public static final class AidlPurchaseResponseHandler extends AivPurchasingResponse.Stub {
        private final PurchaseHandler mPurchaseHandler;

        /**
         * Creates an AidlPurchaseResponse handler which also wraps the purchase handler passed in.
         * @param purchaseHandler the object to notify of the purchase results.
         */
        public AidlPurchaseResponseHandler(final PurchaseHandler purchaseHandler) {
            // Service callbacks arrive on a binder thread. Wrapping the handler with the main
            // looper delivers every result on the main thread.
            this (new UiProxyPurchaseHandler(new Handler(Looper.getMainLooper()), purchaseHandler));
        }

        /**
         * Accepting only a UiProxyPurchaseHandler keeps every instance routed through the
         * main-thread proxy.
         */
        private AidlPurchaseResponseHandler(final UiProxyPurchaseHandler purchaseHandler) {
            mPurchaseHandler = ArgUtils.verifyNotNull(purchaseHandler, "purchaseHandler");
        }

        @Override
        public final void onOutOfBandNotification(final Bundle bundle) throws RemoteException {
            final String title = bundle.getString("title");
            final String message = bundle.getString("message");

            // Both fields are required. A notification missing either one is reported as an
            // unknown failure instead.
            if (title != null && message != null) {
                mPurchaseHandler.handleOutOfBandNotification(new OutOfBandNotification(title, message));
            } else {
                onUnknownFailure();
            }
        }

        @Override
        public final void onPurchaseResponse(final Bundle bundle) throws RemoteException {
            // An unknown response type is treated like a failure.
            Constants.CallResponseType responseType =
                    Constants.CallResponseType.fromResponseCode(bundle.getInt("type"));
            // Bundle.getInt returns 0 when "type" is absent, so a missing type goes through
            // fromResponseCode like any other code.
            if (null == responseType) {
                responseType = Constants.CallResponseType.FAILURE;
            }

            if (Constants.CallResponseType.SUCCESS.equals(responseType)) {
                mPurchaseHandler.handleSuccess();
            } else {
                final String title = bundle.getString("title");
                final String message = bundle.getString("message");

                // Missing code and error type fall back to placeholder values.
                String code = bundle.getString("errorCode");
                if (null == code) {
                    code = "AIV_CLIENT_MISSING_CODE_FROM_APK";
                }
                String errorType = bundle.getString("errorActionType");
                if (null == errorType) {
                    errorType = "AIV_CLIENT_MISSING_ERROR_TYPE";
                }

                // Title and message are still required. Without them, the defaulted code and error
                // type are dropped and a null failure is reported.
                if (title != null && message != null) {
                    mPurchaseHandler.handleFailure(new PurchaseErrorResponse(title, message, code, errorType));
                } else {
                    onUnknownFailure();
                }
            }
        }

        /**
         * Sends handleFailure(null), so every PurchaseHandler must accept a null error response.
         */
        public final void onUnknownFailure() {
            // Notify the handler using null failure.
            mPurchaseHandler.handleFailure(null);
        }
    }

    /**
     * Purchase runnable meant for the {@link #mBackgroundExecutor}.
     * Uses the {@link AidlPurchaseResponseHandler} as its means to notify the provided
     * PurchaseHandler.
     */
    public static final class AidlBackgroundPurchaseRunnable implements Runnable {
        private final BlockingBindingConnection<AivPurchasingSdk> mServiceConnection;
        private final String mTitleId;
        private final String mOfferId;
        private final String mClientAppVersion;
        private final String mProfileId;
        private final AidlPurchaseResponseHandler mResponseHandler;

        /**
         * Constructs a new AidlBackgroundPurchaseRunnable that calls the newest purchase method
         * the service supports, binding the connection first if needed.
         * @param serviceConnection binder for connecting to the service.
         * @param titleId the title to be played, taken from the catalog.
         * @param offerId the specific offer for the user to watch the catalog title.
         * @param responseHandler the handler for the purchase operation.
         * @param profileId the profile id to associate the purchase
         */
        public AidlBackgroundPurchaseRunnable(
                final BlockingBindingConnection<AivPurchasingSdk> serviceConnection,
                final String titleId,
                final String offerId,
                final AidlPurchaseResponseHandler responseHandler,
                final String profileId) {
            // Title and offer are required; responseHandler and profileId may be null.
            mServiceConnection = ArgUtils.verifyNotNull(serviceConnection, "serviceConnection");
            mTitleId = ArgUtils.verifyNotNull(titleId, "titleId");
            mOfferId = ArgUtils.verifyNotNull(offerId, "offerId");
            mClientAppVersion = null;
            mResponseHandler = responseHandler;
            mProfileId = profileId;
        }

        @Override
        public final void run() {
            try {
                // Binding happens here on the executor thread. getService below may wait, and its
                // InterruptedException is handled at the end.
                if (!mServiceConnection.mServiceConnection.isConnected()) {
                    mServiceConnection.bind();
                }
                final AivPurchasingSdk purchaseService = mServiceConnection.getService();
                // Probes the newest method first: V4 when profiles are supported, otherwise V3
                // when the client flag is, otherwise V2. Each probe is itself a blocking remote
                // call.
                if (purchaseService.supportsProfiles()) {
                    purchaseService.purchaseV4(mTitleId, mOfferId, mClientAppVersion, mResponseHandler,
                            mProfileId);
                } else if (purchaseService.supportsClientFlag()) {
                    purchaseService.purchaseV3(mTitleId, mOfferId, mClientAppVersion, mResponseHandler);
                } else {
                    Log.w("AmazonInstantVideoSDK", "Falling back to old purchaseV2 method.");
                    purchaseService.purchaseV2(mTitleId, mOfferId, mResponseHandler);
                }
            } catch (final RemoteException ex) {
                Log.e("AmazonInstantVideoSDK", "RemoteException calling to the service", ex);
                // Handle exception by sending Unknown error to the purchase handler.
                if (null != mResponseHandler) {
                    mResponseHandler.onUnknownFailure();
                }
            } catch (final InterruptedException ex) {
                // An interrupt ends the attempt without notifying the response handler.
                Log.e("AmazonInstantVideoSDK", "InterruptedException calling to the service", ex);
            }
        }
    }
}
