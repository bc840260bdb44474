/*
 * Tests the purchasing connection end to end under Robolectric: connecting to a bound
 * PurchaseServiceStandIn, a purchase answered as a failure until the service is set to pay, how
 * the response handler turns bundles lacking a type or message into failures, and that purchasing
 * throws before connect or after cleanup and an unbindable service stays disconnected. Each test
 * records callbacks in a Recorder and polls with await, because answers come from another thread
 * and through the main looper.
 */
package com.amazon.avod.sdk;

import static com.amazon.avod.sdk.PurchasingExample.await;
import static com.amazon.avod.sdk.PurchasingExample.installStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.amazon.avod.sdk.internal.purchasing.PurchaseConnection;
import com.amazon.avod.sdk.stub.PurchaseServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AivPurchasingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PurchasingExample.Recorder caller = new PurchasingExample.Recorder();

    /**
     * Precondition: installStandIn has run, or connect returns false and the assert fails; the
     * check that the connect notice is the only event lets callers index later events from 1.
     */
    private AivPurchasing connected() throws InterruptedException {
        final AivPurchasing purchasing = AmazonInstantVideo.getPurchasing(app, caller);
        assertTrue(purchasing.connect());
        await(purchasing::isConnected);
        assertEquals(Arrays.asList("listener told: connected"), caller.events);
        return purchasing;
    }

    @Test
    public void purchaseIsAnsweredUnpaidUntilSetToPay() throws Throwable {
        final PurchaseServiceStandIn service = installStandIn(app);
        final AivPurchasing purchasing = connected();

        purchasing.purchase$47ce2545("TITLE1", "OFFER1", caller, "profile1");
        // The second event is the purchase answer; before setPaid(true) the service answers
        // unpaid, which reaches the handler as handleFailure with code UNPAID.
        await(() -> caller.events.size() == 2);
        assertEquals("handleFailure UNPAID PurchaseErrorResponse{title=Purchase not completed, "
                + "message=Offer OFFER1 of title TITLE1 was not paid for.}", caller.events.get(1));

        service.setPaid(true);
        purchasing.purchase$47ce2545("TITLE1", "OFFER1", caller, "profile1");
        await(() -> caller.events.size() == 3);
        assertEquals("handleSuccess", caller.events.get(2));
    }

    @Test
    public void responsesWithoutTypeOrTextAreFailures() throws Exception {
        // The handler is built directly, without any service, so bundles can be fed to it by hand.
        final PurchaseConnection.AidlPurchaseResponseHandler handler =
                new PurchaseConnection.AidlPurchaseResponseHandler(caller);
        final Bundle noType = new Bundle();
        noType.putString("title", "t");
        noType.putString("message", "m");
        // A bundle with title and message but no type is reported as
        // AIV_CLIENT_MISSING_CODE_FROM_APK, keeping that title and message.
        handler.onPurchaseResponse(noType);
        final Bundle failureWithoutMessage = new Bundle();
        failureWithoutMessage.putInt("type", Constants.CallResponseType.FAILURE.getResponseCode());
        failureWithoutMessage.putString("title", "t");
        // A FAILURE type without a message gives handleFailure with a null response, both as a
        // purchase response and as an out-of-band notification.
        handler.onPurchaseResponse(failureWithoutMessage);
        handler.onOutOfBandNotification(failureWithoutMessage);
        await(() -> caller.events.size() == 3);

        assertEquals(Arrays.asList(
                "handleFailure AIV_CLIENT_MISSING_CODE_FROM_APK PurchaseErrorResponse{title=t, message=m}",
                "handleFailure null", "handleFailure null"), caller.events);
        assertNull(Constants.CallResponseType.fromResponseCode(0));
    }

    @Test
    public void purchaseBeforeConnectThrows() {
        installStandIn(app);
        final AivPurchasing purchasing = AmazonInstantVideo.getPurchasing(app, caller);

        assertThrows(AppNotConnectedException.class,
                () -> purchasing.purchase$47ce2545("TITLE1", "OFFER1", caller, null));
    }

    @Test
    public void serviceThatDoesNotBindIsNotConnected() {
        // Without installStandIn nothing resolves the service, so connect returns false.
        assertFalse(AmazonInstantVideo.getPurchasing(app, caller).connect());

        installStandIn(app);
        // Now the service resolves but cannot be bound: connect still returns false and the
        // listener is told nothing.
        shadowOf(app).declareComponentUnbindable(PurchasingExample.SERVICE);
        final AivPurchasing purchasing = AmazonInstantVideo.getPurchasing(app, caller);
        assertFalse(purchasing.connect());
        assertFalse(purchasing.isConnected());
        assertTrue(caller.events.isEmpty());
    }

    @Test
    public void cleanupUnbinds() throws Throwable {
        installStandIn(app);
        final AivPurchasing purchasing = connected();

        purchasing.cleanup();
        // Disconnection is awaited rather than asserted at once, as it may only be seen after the
        // main looper runs.
        await(() -> !purchasing.isConnected());

        // Exactly one connection is unbound, the one that connected() made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(purchasing.isConnected());
        assertThrows(AppNotConnectedException.class,
                () -> purchasing.purchase$47ce2545("TITLE1", "OFFER1", caller, null));
    }
}
