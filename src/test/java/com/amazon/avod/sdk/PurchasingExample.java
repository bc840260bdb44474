/*
 * Scripts one run of the purchasing API against PurchaseServiceStandIn, printing each step, and
 * provides the helpers the other purchasing tests share: installStandIn registers the service with
 * Robolectric and makes binding return a given instance, await polls a condition while draining
 * the main looper, and Recorder writes every callback down as a string. The run goes purchase
 * before connect, connect, an unpaid purchase, a notification sent by the service, then cleanup,
 * each step waiting on the recorded event count.
 */
package com.amazon.avod.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.amazon.avod.sdk.internal.aidl.AivPurchasingSdk;
import com.amazon.avod.sdk.purchasing.OutOfBandNotification;
import com.amazon.avod.sdk.purchasing.PurchaseErrorResponse;
import com.amazon.avod.sdk.purchasing.PurchaseHandler;
import com.amazon.avod.sdk.stub.PurchaseServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays an app that buys an offer through the purchasing API, against the purchase-service
 * stand-in. Run: mvn -q test -Dtest=PurchasingExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasingExample {

    /**
     * The component the SDK's bind intent resolves to; tests also pass it to
     * declareComponentUnbindable to make binding fail.
     */
    static final ComponentName SERVICE =
            new ComponentName("com.amazon.avod.sdk.stub", PurchaseServiceStandIn.class.getName());

    /** Installs the stand-in for the purchase action, as the system would resolve and bind it. */
    static PurchaseServiceStandIn installStandIn(final Application app) {
        final PurchaseServiceStandIn service = new PurchaseServiceStandIn();
        // The filter on the AivPurchasingSdk class name makes an intent with that action resolve
        // to SERVICE, and binding an intent naming SERVICE then hands back this same instance,
        // whose state the caller can still change.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE,
                new IntentFilter(AivPurchasingSdk.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(SERVICE), SERVICE, service);
        return service;
    }

    /** Runs the main looper until done, while the SDK works on its background thread. */
    static void await(final BooleanSupplier done) throws InterruptedException {
        // Stops after 500 rounds of 10 ms, about five seconds, without failing; the caller's
        // following asserts catch a condition that never held. Idling the looper delivers
        // callbacks the SDK posts to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The calling app's listener and purchase handler: writes down (and prints) what it is told. */
    static final class Recorder implements ConnectionListener, PurchaseHandler {
        /**
         * A copy-on-write list lets await read the size while entries may be added from another
         * thread.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        private void record(final String event) {
            events.add(event);
            System.out.println("  " + event);
        }

        @Override
        public void onConnected() {
            record("listener told: connected");
        }

        @Override
        public void handleOutOfBandNotification(final OutOfBandNotification notification) {
            record("handleOutOfBandNotification " + notification);
        }

        @Override
        public void handleSuccess() {
            record("handleSuccess");
        }

        @Override
        public void handleFailure(final PurchaseErrorResponse errorResponse) {
            // A null response is written as "handleFailure null"; otherwise the error code comes
            // before the response's own text, the form the tests compare against.
            record("handleFailure " + (errorResponse == null ? null
                    : errorResponse.getErrorCode() + " " + errorResponse));
        }
    }

    @Test
    public void run() throws Throwable {
        final Application app = RuntimeEnvironment.getApplication();
        final PurchaseServiceStandIn service = installStandIn(app);
        final Recorder caller = new Recorder();
        final AivPurchasing purchasing = AmazonInstantVideo.getPurchasing(app, caller);

        System.out.println("purchase before connect:");
        try {
            // A purchase before connect throws AppNotConnectedException, caught so the run goes
            // on.
            purchasing.purchase$47ce2545("TITLE1", "OFFER1", caller, null);
        } catch (final AppNotConnectedException e) {
            System.out.println("  AppNotConnectedException");
        }

        System.out.println("connect: " + purchasing.connect());
        await(() -> purchasing.isConnected());
        System.out.println("  isConnected " + purchasing.isConnected());

        System.out.println("purchase of OFFER1 (the stand-in answers unpaid):");
        purchasing.purchase$47ce2545("TITLE1", "OFFER1", caller, "profile1");
        // Two events by now: the connect notice and the unpaid failure.
        await(() -> caller.events.size() == 2);

        System.out.println("out-of-band notification from the service:");
        // The service itself sends this notification, unasked; the run expects it as the third
        // recorded event.
        service.sendOutOfBandNotification("Confirm the purchase", "Finish it on your phone.");
        await(() -> caller.events.size() == 3);

        System.out.println("cleanup:");
        purchasing.cleanup();
        // Cleanup counts as finished once Robolectric has recorded an unbound connection.
        await(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
        System.out.println("  unbound " + shadowOf(app).getUnboundServiceConnections().size()
                + " connection, isConnected " + purchasing.isConnected());
    }
}
