package com.amazon.avod.sdk.stub;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.avod.sdk.Constants;
import com.amazon.avod.sdk.internal.aidl.AivPurchasingResponse;
import com.amazon.avod.sdk.internal.aidl.AivPurchasingSdk;

/**
 * STAND-IN for the purchase service of the purchase app, another program that binds under the
 * action com.amazon.avod.sdk.internal.aidl.AivPurchasingSdk and does the billing. It is no
 * billing: a purchase is answered unpaid (a failure response) unless a test's own call to
 * {@link #setPaid} sets it to pay. It can also send an out-of-band notification to the caller of
 * the last purchase.
 */
public final class PurchaseServiceStandIn extends AivPurchasingSdk.Stub {

    private static final String TAG = "PurchaseServiceStandIn";

    private volatile boolean mPaid = false;

    private volatile AivPurchasingResponse mLastListener;

    /** Only a test's own call may set this: purchases are then answered as paid. */
    public void setPaid(final boolean paid) {
        mPaid = paid;
    }

    /** Sends a notification to the listener of the last purchase, as during a purchase that waits. */
    public void sendOutOfBandNotification(final String title, final String message) throws RemoteException {
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        mLastListener.onOutOfBandNotification(bundle);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean supportsClientFlag() {
        return true;
    }

    @Override
    public boolean supportsProfiles() {
        return true;
    }

    @Override
    public void purchase(final String asin, final AivPurchasingResponse responseListener) throws RemoteException {
        answer(asin, asin, null, responseListener);
    }

    @Override
    public void purchaseV2(final String titleId, final String offerId,
            final AivPurchasingResponse responseListener) throws RemoteException {
        answer(titleId, offerId, null, responseListener);
    }

    @Override
    public void purchaseV3(final String titleId, final String offerId, final String clientAppVersion,
            final AivPurchasingResponse responseListener) throws RemoteException {
        answer(titleId, offerId, null, responseListener);
    }

    @Override
    public void purchaseV4(final String titleId, final String offerId, final String clientAppVersion,
            final AivPurchasingResponse responseListener, final String profileId) throws RemoteException {
        answer(titleId, offerId, profileId, responseListener);
    }

    private void answer(final String titleId, final String offerId, final String profileId,
            final AivPurchasingResponse responseListener) throws RemoteException {
        Log.i(TAG, "purchase of offer " + offerId + " for title " + titleId + ", profile " + profileId
                + (mPaid ? ": paid" : ": unpaid"));
        mLastListener = responseListener;
        if (responseListener == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        if (mPaid) {
            bundle.putInt("type", Constants.CallResponseType.SUCCESS.getResponseCode());
        } else {
            bundle.putInt("type", Constants.CallResponseType.FAILURE.getResponseCode());
            bundle.putString("title", "Purchase not completed");
            bundle.putString("message", "Offer " + offerId + " of title " + titleId + " was not paid for.");
            bundle.putString("errorCode", "UNPAID");
            bundle.putString("errorActionType", "NONE");
        }
        responseListener.onPurchaseResponse(bundle);
    }
}
