package com.amazon.avod.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import com.amazon.avod.sdk.ConnectionListener;

/**
 * A utility class for creating and binding service connections.
 *
 * @param <T> the service interface type
 */
public final class BlockingBindingConnection<T extends IInterface> {
    public final Context mContext;
    public final Intent mServiceIntent;
    public final SdkServiceConnection<T> mServiceConnection;

    /**
     * Creates a BlockingBindingConnection to hold a {@link IInterface}. This interface is a
     * unidirectional service interface that responds to requests from outside the SDK.
     *
     * @param context the context that sdk is hosted in
     * @param clazz the class of the Client interface, used to find the intent to start when
     *     connecting.
     * @param binderAsInterface a function that takes an {@link android.os.IBinder IBinder} and
     *     returns a {@code T}. This is usually a static method in the implementing class'
     *     {@code Stub} with the signature: {@code public static T asInterface(IBinder binder);}.
     * @param connectionListener a listener for connection status updates.
     */
    public BlockingBindingConnection(final Context context,
                                     final Class<T> clazz,
                                     final BinderAsInterface<T> binderAsInterface,
                                     final ConnectionListener connectionListener) {
        // The service connection is created before the intent is resolved. Its foreground profile
        // ID is therefore fixed at construction.
        this(context, clazz, new SdkServiceConnection<>(context, binderAsInterface, connectionListener));
    }

    private BlockingBindingConnection(final Context context,
                                      final Class<T> clazz,
                                      final SdkServiceConnection<T> serviceConnection) {
        mContext = context;
        final String serviceClassName = clazz.getName();
        // The interface's fully qualified class name is used as the action that locates the remote
        // service.
        final Intent serviceIntent = new Intent(serviceClassName);
        final ResolveInfo intentInfo = mContext.getPackageManager().resolveService(serviceIntent, 0);
        // When nothing resolves, the object is still built with a null intent. Callers must check
        // mServiceIntent before bind(), as AivPurchasing.connect does.
        if (intentInfo == null) {
            Log.e("AmazonInstantVideoSDK", String.format("Cannot find service intent for class %s, this service cannot be bound",
                    serviceClassName));
            mServiceIntent = null;
        } else {
            final String packageName = intentInfo.serviceInfo.packageName;
            final String className = intentInfo.serviceInfo.name;
            // The explicit component targets exactly the resolved service. The extras pass the SDK
            // version and the host app's package name.
            mServiceIntent = new Intent()
                    .setClassName(packageName, className)
                    .putExtra("sdkVersion", "###")
                    .putExtra("sdkSource", mContext.getPackageName());
        }
        mServiceConnection = serviceConnection;
    }

    /**
     * Starts the service (below API 28) and establishes a connection to it. The connection may
     * take some time to complete; use {@link #getService()} to wait for it.
     *
     * @return {@code true} if the service exists and is allowed, {@code false} if the service is
     *     not allowed, unbindable, or not started or bound.
     */
    public boolean bind() {
        // From API 28 (P) the explicit start is skipped. Binding with BIND_AUTO_CREATE alone then
        // creates the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.w("ATVAndroidClientSDK", "BlockingBindingConnection NOT RUNNING startService " +
                    "(see https://issues.example/AIVPLAYERS-14390)");

        } else {
            mContext.startService(mServiceIntent);
        }
        return mServiceConnection.bindService(mServiceIntent);
    }

    /**
     * Blocks until the service is connected and returns it.
     * @throws InterruptedException if the thread is interrupted while waiting.
     * @throws IllegalStateException if called from the main thread (this would cause a deadlock.)
     */
    public T getService() throws InterruptedException {
        // onServiceConnected is normally delivered on the main thread. Waiting here on that thread
        // would block the very callback that ends the wait.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from the main thread will cause a deadlock");
        }
        return mServiceConnection.getService();
    }

    /**
     * A function that takes the returned {@code IBinder} of {@link
     * android.content.ServiceConnection#onServiceConnected} and returns the service interface corresponding to the
     * connected service.
     *
     * @param <T> the service interface type
     */
    public interface BinderAsInterface<T extends IInterface> {
        T asInterface(IBinder service);
    }
}
