/*
 * Releases the purchasing service held by a PurchaseConnection. If a bind is still pending it
 * first blocks until the bind finishes. Then, under the connection's notifier lock, it unbinds and
 * stops the service only when the connection is marked bound. It also clears that flag, so running
 * it a second time does nothing.
 */
package com.amazon.avod.sdk.internal.purchasing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.avod.sdk.internal.BlockingBindingConnection;
import com.amazon.avod.sdk.internal.SdkServiceConnection;
import com.amazon.avod.sdk.internal.aidl.AivPurchasingSdk;

/** 
  * Unbinds from and stops the purchasing service.
 */
public final class DisconnectRunnable implements Runnable {
    final PurchaseConnection purchaseConnection;

    public DisconnectRunnable(final PurchaseConnection purchaseConnection) {
        this.purchaseConnection = purchaseConnection;
    }

    @Override
    public final void run() {
        // getService blocks until the pending bind completes, so the bound check below sees the
        // result of that bind.
        if (purchaseConnection.mServiceConnection.mServiceConnection.mBinding) {
            try {
                // Wait for the pending bind to complete before unbinding.
                purchaseConnection.mServiceConnection.getService();
            } catch (final InterruptedException ex) {
                // An interrupt is only logged, and the unbind below still runs.
                Log.e("AmazonInstantVideoSDK", "InterruptedException calling to the service during disconnect", ex);
            }
        }

        final BlockingBindingConnection<AivPurchasingSdk> connection = purchaseConnection.mServiceConnection;
        final SdkServiceConnection serviceConnection = connection.mServiceConnection;
        final Context context = connection.mContext;
        final Intent serviceIntent = connection.mServiceIntent;
        // Holding this lock keeps the bound check, unbind, flag reset and stop together as one
        // step against other code locking the same notifier.
        synchronized (serviceConnection.mConnectionNotifier) {
            if (serviceConnection.mBound) {
                try {
                    context.unbindService(serviceConnection);
                } catch (final IllegalArgumentException ex) {
                    Log.w("AmazonInstantVideoSDK", "SDK attempted to unbind a service that was no longer bound");
                }
                // The flag is cleared and the service stopped even when unbindService threw.
                serviceConnection.mBound = false;
                context.stopService(serviceIntent);
            }
        }
    }
}
