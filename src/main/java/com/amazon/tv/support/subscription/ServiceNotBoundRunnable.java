/*
 * Runs on the UI thread when the offers service could not be bound, reporting through logError,
 * which skips the view once the controller is finished.
 */
package com.amazon.tv.support.subscription;

final class ServiceNotBoundRunnable implements Runnable {
    final ServiceConnectionCallback callback;

    ServiceNotBoundRunnable(final ServiceConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        OnDeviceSubscriptionController.logError(callback.controller, "Error binding to service", null);
    }
}
