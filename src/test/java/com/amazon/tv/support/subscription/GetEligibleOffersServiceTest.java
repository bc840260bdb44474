/*
 * Tests GetEligibleOffersService, which fetches eligible offers per benefit from CdpServer, caches
 * the responses and lets concurrent callers share one request. It also tests the sync broadcast
 * that fails waiting callers and empties the cache, and the OnDeviceSubscriptionPreloadReceiver.
 * startApp sets the property that lets app.getOfferService bind to the real service, and starts
 * CdpServer with an empty request log; bindAsBefore clears the property after each test. service()
 * builds an instance directly and replaces its asyncExecutor with a list, so the test chooses when
 * fetches run and sees how many were queued.
 */
package com.amazon.tv.support.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.support.Start;
import com.amazon.tv.support.application.FireTvAIVApplication;
import com.amazon.tv.support.standin.CdpServer;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The eligible-offers service and the offer pre-cache receiver. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GetEligibleOffersServiceTest {
    private FireTvAIVApplication app;

    /** Records what the service hands back. */
    static class Results implements GetEligibleOffersService.GetEligibleOfferServiceCallback {
        final List<PresentableGetEligibleOffersResponse> successes = new ArrayList<>();
        int errors;

        @Override
        public synchronized void onSuccess(PresentableGetEligibleOffersResponse response, String benefitId) {
            successes.add(response);
        }

        @Override
        public synchronized void onError() {
            errors++;
        }
    }

    @Before
    public void startApp() throws Exception {
        // This property makes Robolectric connect bindService calls to the real service instead of
        // leaving them unanswered.
        System.setProperty("robolectric.bindRealServices", "true");
        MAPAccountManager.setAccount("amzn1.account.TEST");
        app = (FireTvAIVApplication) RuntimeEnvironment.getApplication();
        CdpServer.start(app);
        CdpServer.REQUESTS.clear();
    }

    @After
    public void bindAsBefore() {
        System.clearProperty("robolectric.bindRealServices");
    }

    static long offerRequests() {
        // Only eligible-offers requests are counted, so other traffic to CdpServer leaves the
        // count unchanged.
        return CdpServer.REQUESTS.stream().filter(r -> r.contains("PresentableGetEligibleOffers")).count();
    }

    @Test
    public void offersReachTheCallbackWithPurchaseProtected() throws Exception {
        // Parental controls are turned on and purchases are restricted, which the response is
        // expected to report as purchaseProtected.
        Settings.Secure.putInt(app.getContentResolver(), "PARENTAL_CONTROLS_STATE", 1);
        Bundle restrictions = new Bundle();
        restrictions.putBoolean("restrict_purchases", true);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        Results results = new Results();
        app.getOfferService().getEligibleOffersService(new OfferServiceConnection.GetEligibleServiceConnectionCallback() {
            @Override
            public void onConnect(GetEligibleOffersService service) {
                service.getEligibleOffersResponse("cinema", results);
            }

            @Override
            public void onServiceNotBoundError() {
                results.onError();
            }
        });
        // The wait ends at the first callback of either kind; errors are asserted first, so a
        // failed bind shows up as an error count.
        Start.settleUntil(() -> results.errors + results.successes.size() > 0);

        assertEquals(0, results.errors);
        PresentableGetEligibleOffersResponse response = results.successes.get(0);
        assertEquals("Success", response.status.status);
        assertTrue(response.purchaseProtected);
        assertEquals("offer-cinema", response.presentableOffers.get(0).offerToken);
    }

    /** The preload broadcast as a sender names it: action, data and the receiver itself. */
    private Intent preload(String data) {
        // A null data string gives an intent with no URI. setClass makes the broadcast explicit to
        // the preload receiver.
        return new Intent("com.amazon.tv.support.subscription.PRELOAD_OFFERS", data == null ? null : Uri.parse(data))
                .setClass(app, OnDeviceSubscriptionPreloadReceiver.class);
    }

    @Test
    public void preloadBroadcastAsksForTheBenefitOnce() throws Exception {
        app.sendBroadcast(preload("?benefitTypeId=cinema_bundle"));
        // After the cache log line appears, settle(200) leaves time for any extra request to show
        // up in the count.
        Start.settleUntil(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("cached eligible offers")));
        Start.settle(200);

        assertEquals(1, offerRequests());
        // The benefit id from the URI is sent as the requiredBenefits parameter.
        assertTrue(CdpServer.REQUESTS.get(0).contains("requiredBenefits=cinema_bundle"));
    }

    @Test
    public void malformedPreloadIntentsAreOnlyLogged() throws Exception {
        // The three malformed cases are no data, no benefitTypeId, and an empty benefitTypeId;
        // each one should be logged once and send no request.
        for (String data : new String[] {null, "?other=1", "?benefitTypeId="}) {
            app.sendBroadcast(preload(data));
        }
        Start.settle(500);

        assertEquals(0, offerRequests());
        assertEquals(3, ShadowLog.getLogsForTag("OnDeviceSubscriptionPreloadReceiver").stream()
                .filter(item -> item.msg.startsWith("Malformed intent")).count());
    }

    /** A service whose fetches wait in {@code tasks} until the test runs them. */
    private GetEligibleOffersService service(List<Runnable> tasks) {
        GetEligibleOffersService service = Robolectric.buildService(GetEligibleOffersService.class).create().get();
        // Queued fetches only land in the list; nothing runs until the test runs the tasks.
        service.asyncExecutor = tasks::add;
        return service;
    }

    @Test
    public void concurrentCallersShareOneRequest() {
        List<Runnable> tasks = new ArrayList<>();
        GetEligibleOffersService service = service(tasks);
        Results first = new Results();
        Results second = new Results();
        service.getEligibleOffersResponse("cinema", first);
        service.getEligibleOffersResponse("cinema", second);
        tasks.forEach(Runnable::run);

        // The second caller for the same benefit joins the pending fetch instead of queuing its
        // own, so both get the same response object.
        assertEquals(1, tasks.size());
        assertEquals(1, offerRequests());
        assertSame(first.successes.get(0), second.successes.get(0));
    }

    @Test
    public void httpFailureReachesOnErrorAndNonSuccessIsHandedOn() {
        List<Runnable> tasks = new ArrayList<>();
        GetEligibleOffersService service = service(tasks);
        Results failed = new Results();
        Results unknown = new Results();
        // The stand-in answers a request without a benefit with HTTP 400.
        service.getEligibleOffersResponse("", failed);
        // An unknown benefit is answered with a Failure status, and that response still goes to
        // onSuccess rather than onError.
        service.getEligibleOffersResponse("sports", unknown);
        tasks.forEach(Runnable::run);

        assertEquals(1, failed.errors);
        assertEquals(0, failed.successes.size());
        assertEquals("Failure", unknown.successes.get(0).status.status);
    }

    @Test
    public void syncBroadcastFailsWaitersAndClearsTheCache() {
        List<Runnable> tasks = new ArrayList<>();
        GetEligibleOffersService service = service(tasks);
        service.getEligibleOffersResponse("cinema", new Results());
        // Running only the first fetch fills the cache with one entry and leaves the cinema_bundle
        // fetch queued, so its callback stays waiting.
        tasks.remove(0).run();
        assertEquals(1, service.responseCache.size());
        Results waiting = new Results();
        service.getEligibleOffersResponse("cinema_bundle", waiting);

        shadowOf(app).grantPermissions("com.amazon.tv.permission.SEND_SYNC_EVENT");
        // The broadcast is sent requiring a permission of its receivers, so the app is granted it
        // first; idling the main looper delivers the broadcast.
        app.sendBroadcast(new Intent("com.amazon.intent.SYNC"), "com.amazon.tv.permission.SEND_SYNC_EVENT");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The waiting callback gets onError, and both the cache and the map of waiting callbacks
        // end up empty.
        assertEquals(1, waiting.errors);
        assertEquals(0, service.responseCache.size());
        assertTrue(service.mapOfWaitingCallbackQueue.isEmpty());
    }
}
