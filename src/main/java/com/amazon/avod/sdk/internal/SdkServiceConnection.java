package com.amazon.avod.sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.amazon.avod.sdk.ConnectionListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A ServiceConnection which discovers the remote service. It is created and managed by the
 * {@link BlockingBindingConnection}.
 *
 * @param <T> an {@link android.os.IInterface IInterface} that is also that same as the corresponding
 *     {@link ServiceConnection}'s {@link android.os.IBinder IBinder}.
 */
public final class SdkServiceConnection<T extends IInterface> extends ForegroundUserServiceConnection {

    private final BlockingBindingConnection.BinderAsInterface<T> mBinderAsInterface;
    private final Context mContext;
    private final ConnectionListener mConnectionListener;

    protected SdkServiceConnection(final Context context,
                                final BlockingBindingConnection.BinderAsInterface<T> binderAsInterface,
                                final ConnectionListener connectionListener) {
        // The parent constructor reads the foreground profile ID once. It stays fixed for the life
        // of this connection.
        super();
        mContext = context;
        mBinderAsInterface = binderAsInterface;
        mConnectionListener = connectionListener;
    }

    // object to lock on connection updates
    public final Object mConnectionNotifier = new Object();

    // The following fields are internal concurrency flags, protected by the mConnectionNotifier
    protected volatile T mServiceHolder = null;
    public volatile boolean mBound = false; // set once the service has been bound.

    public volatile boolean mBinding = false; // when this flag is true we are in transition between bound and not bound.


    /**
     * Calls bindService through reflective calls to always bridge the gap between Singular Profile and Multiple Profile
     * devices, falling back to {@link Context#bindService} if the reflective call fails.
     *
     * @param serviceIntent - the intent to bind to.
     * @return true, if the service intent was resolved and was allowed to be created, and was successfully bound, or
     *          false, if the service intent not resolved, or was not allowed, or was not started or bound
     */
    boolean bindService(final Intent serviceIntent) {
        // This marks the transitional state until a callback arrives. Only onServiceConnected
        // clears it.
        mBinding = true;
        boolean result;
        // If the helper class is missing, inaccessible, or throws, the catch retries with a plain
        // Context.bindService using the same flags. That retry ignores the profile ID.
        try {
            final Context context = mContext;
            final Class<?> multiProfile = Class.forName(
                    "com.amazon.android.os.MultipleProfileHelper");
            final Method bindService = multiProfile.getMethod("bindServiceOfProfile",
                                                              Context.class,
                                                              Intent.class,
                                                              ServiceConnection.class,
                                                              int.class,
                                                              int.class);
            // The method is static, so the receiver is ignored. BIND_AUTO_CREATE creates the
            // service on bind, and BIND_NOT_FOREGROUND keeps the binding from raising it to
            // foreground priority. A profile ID of -1 is passed through unchanged.
            final Object outObj = bindService.invoke(multiProfile,
                                                     context,
                                                     serviceIntent,
                                                     this,
                                                     Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND,
                                                     mForegroundProfileId);
            // A null or non-Boolean return counts as a failed bind, with no fallback.
            if (outObj instanceof Boolean) {
                result = (Boolean) outObj;
            } else {
                result = false;
            }
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException
                | IllegalStateException ex) {
            // muted
            result = mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
        }
        return result;
    }

    /**
     * Called when {@link ServiceConnection} is connected, converts the {@code IBinder}
     * to a {@link IInterface} of the corresponding type.
     *
     * @param name the class name of the newly connected service.
     * @param bindSuccessParcel the {@code ServiceConnection}'s {@link android.os.IBinder}.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder bindSuccessParcel) {
        Log.i("AmazonInstantVideoSDK", String.format("SDK connected to AIV: %s", name.toShortString()));

        // The fields are updated under the lock, so a thread woken in getService sees them
        // together.
        synchronized (mConnectionNotifier) {
            mBound = true;
            // Clear binding to indicate we have left the transitional state
            mBinding = false;

            // This non-null interface, together with mBound, is what makes isConnected true and
            // releases getService.
            mServiceHolder = mBinderAsInterface.asInterface(bindSuccessParcel);

            // This wakes every thread blocked in getService. They proceed only after this block
            // releases the lock.
            mConnectionNotifier.notifyAll();
        }
        mConnectionListener.onConnected();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Log.w("AmazonInstantVideoSDK", String.format("SDK disconnected from AIV: %s", name.toShortString()));
        synchronized (mConnectionNotifier) {
            // A cleared holder makes isConnected false, and later getService calls block until the
            // next connect. mBound is left unchanged.
            mServiceHolder = null;
        }
    }

    public boolean isConnected() {
        // Both conditions are required. mBound stays true after a disconnect, so the holder is
        // what tracks the live connection.
        return mServiceHolder != null && mBound;
    }

    /**
     * Blocks until a service is available.
     *
     * @return the service implementation.
     * @throws InterruptedException if {@link Object#wait} is interrupted while waiting for
     * a service
     */
    final T getService() throws InterruptedException {
        T uService = null;
        synchronized (mConnectionNotifier) {
            // The loop re-checks after every wake-up. This covers spurious wake-ups and a
            // disconnect that clears the holder before this thread regains the lock.
            while (mServiceHolder == null) {
                mConnectionNotifier.wait();
            }
            // The reference is read under the lock. It can go stale if a disconnect follows.
            uService = mServiceHolder;
        }
        return uService;
    }
}
