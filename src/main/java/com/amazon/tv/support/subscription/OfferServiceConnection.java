/*
 * Binds to GetEligibleOffersService when constructed and keeps the service instance between
 * connect and disconnect callbacks. getEligibleOffersService waits on a background thread for the
 * binding to finish, then calls onConnect or onServiceNotBoundError. The volatile service field is
 * the only state shared between the main-thread binding callbacks and that waiting thread.
 */
package com.amazon.tv.support.subscription;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

/** A class for connecting to {@link GetEligibleOffersService}. */
public class OfferServiceConnection implements ServiceConnection {
    public static final String TAG = "OfferServiceConnection";
    /**
     * Volatile so the polling thread sees the value written by onServiceConnected on the main
     * thread.
     */
    public volatile GetEligibleOffersService mOffersService;

    public interface GetEligibleServiceConnectionCallback {
        void onConnect(GetEligibleOffersService getEligibleOffersService);
        void onServiceNotBoundError();
    }

    public OfferServiceConnection(final Context context) {
        // Binding through the application context ties the connection to the application rather
        // than to the caller's context; BIND_AUTO_CREATE starts the service if needed.
        final Intent getEligibleOffersIntent = new Intent(context, GetEligibleOffersService.class);
        context
                .getApplicationContext()
                .bindService(getEligibleOffersIntent, this, Context.BIND_AUTO_CREATE);
    }

    public void getEligibleOffersService(final GetEligibleServiceConnectionCallback callback) {
        AsyncTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The loop waits at most ten times 100 ms, about one second. An
                        // interruption is only logged and still counts as one pass.
                        for (int i = 0; i < 10 && mOffersService == null; i++) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                Log.w(TAG, "Interrupted while getting the eligible offer service", e);
                            }
                        }

                        if (mOffersService != null) {
                            // Both callbacks run on the AsyncTask worker thread, not the main
                            // thread.
                            callback.onConnect(mOffersService);
                        } else {
                            callback.onServiceNotBoundError();
                        }
                    }
                });
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // Bound to the service; cast the IBinder and get the service instance
        GetEligibleOffersService.GetEligibleOffersServiceBinder binder = (GetEligibleOffersService.GetEligibleOffersServiceBinder) service;
        mOffersService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // After a disconnect, later calls wait again and report onServiceNotBoundError unless the
        // service reconnects within the wait.
        mOffersService = null;
    }
}
