/*
 * Robolectric tests of the on-device subscription screen, run against the local CdpServer and a
 * bound GetEligibleOffersService. startApp resets the account, the server's recorded requests, the
 * clickstream entries and the paid flag before each test. open binds the offers service, starts
 * the activity with a query-only data URI and settles until either a fragment or an error dialog
 * appears. The first four tests drive the whole activity; the last two drive
 * OnDeviceSubscriptionController directly with a RecordingView and responses read from
 * offers.json.
 */
package com.amazon.tv.support.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.metrics.SessionIdManagerProvider;
import com.amazon.tv.support.R;
import com.amazon.tv.support.Start;
import com.amazon.tv.support.application.FireTvAIVApplication;
import com.amazon.tv.support.common.ObjectMapperFactory;
import com.amazon.tv.support.common.UrlToBitmapAdapter;
import com.amazon.tv.support.metrics.PmetMetrics;
import com.amazon.tv.support.standin.CdpServer;
import com.amazon.tv.support.standin.ClickstreamHandler;
import com.amazon.tv.support.standin.EligibleOffersHandler;
import com.amazon.tv.support.standin.SubscribeForOffersHandler;
import com.amazon.tv.support.subscription.model.customeronboardingservice.PresentableGetEligibleOffersResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** The subscription offer screen, with its controller and PopulateOfferRunnable. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnDeviceSubscriptionActivityTest {
    /**
     * Fresh for each test; its mServiceConnection.mOffersService is what open and the late-offers
     * test wait on before starting the activity.
     */
    private FireTvAIVApplication app;

    @Before
    public void startApp() throws Exception {
        // Set before anything binds; bindAsBefore clears it so later tests start without it.
        System.setProperty("robolectric.bindRealServices", "true");
        MAPAccountManager.setAccount("amzn1.account.TEST");
        app = (FireTvAIVApplication) RuntimeEnvironment.getApplication();
        CdpServer.start(app);
        // REQUESTS and ENTRIES are static and outlive a test, so clearing them keeps one test's
        // traffic from satisfying another test's anyMatch checks.
        CdpServer.REQUESTS.clear();
        ClickstreamHandler.ENTRIES.clear();
        // Each test starts unpaid; only offersAreShown… flips this before accepting.
        SubscribeForOffersHandler.setPaid(false);
    }

    @After
    public void bindAsBefore() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Opens the screen once the app's offers service is bound, and lets the offers arrive. */
    private Activity open(String data) throws InterruptedException {
        // Called first so the offers service is bound before the activity asks for offers;
        // settleUntil then waits for the binding to land.
        app.getOfferService();
        Start.settleUntil(() -> app.mServiceConnection.mOffersService != null);
        Activity activity = Robolectric.buildActivity(OnDeviceSubscriptionActivity.class,
                new Intent(app, OnDeviceSubscriptionActivity.class).setData(Uri.parse(data))).setup().get();
        // Waits for either outcome, so error tests and success tests can both use open and then
        // check which one they got.
        Start.settleUntil(() -> errorShown() != null
                || activity.getFragmentManager().findFragmentById(R.id.on_device_subscription_container) != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String errorShown() {
        // The latest dialog of the whole run, so a dismissed or hidden one reads as null; a dialog
        // that is still showing from an earlier open would be returned again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void offersAreShownAndAcceptingWhenPaidEndsWithResultOk() throws Exception {
        // The query alone selects the offers: cinema_bundle yields the dual-offer fragment, cinema
        // the single-offer one.
        Activity dual = open("?benefitTypeId=cinema_bundle&ref=ods_test");
        assertTrue(dual.getFragmentManager().findFragmentById(R.id.on_device_subscription_container) instanceof DualOfferSubscriptionFragment);
        assertEquals("Membership", text(dual, R.id.prime_plan_title));
        assertEquals("Cinema Channel", text(dual, R.id.third_party_plan_title));

        // Paid is set before the second screen opens, so the accept click below ends in RESULT_OK
        // rather than the error dialog.
        SubscribeForOffersHandler.setPaid(true);
        Activity single = open("?benefitTypeId=cinema&ref=ods_test");
        assertTrue(single.getFragmentManager().findFragmentById(R.id.on_device_subscription_container) instanceof SingleOfferSubscriptionFragment);
        assertEquals("Cinema Channel", text(single, R.id.plan_title));
        assertEquals("New films every week. 7 days free, then $5.99 a month.", text(single, R.id.offer_body));
        assertNotNull(((ImageView) single.findViewById(R.id.plan_logo)).getDrawable());

        single.findViewById(R.id.accept_button).performClick();
        Start.settleUntil(single::isFinishing);
        // The subscribe request must carry the offer's token and the accept ref; the ref differs
        // from the ods_test passed in the URI.
        assertTrue(CdpServer.REQUESTS.stream().anyMatch(r -> r.contains("PresentableSubscribeForOffers")
                && r.contains("offerToken=offer-cinema&ref=ods_cinema_accept")));
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        // Clickstream: the accept reaches the service, and every reply is read.
        assertTrue(Start.settleUntil(() -> ClickstreamHandler.ENTRIES.stream().anyMatch(e -> e.toString().contains("fireTv3PartyOfferAccepted"))));
        // Any failure to read a clickstream reply would show up as this log line under the
        // controller's tag.
        assertTrue(ShadowLog.getLogsForTag(OnDeviceSubscriptionController.TAG).stream()
                .noneMatch(item -> item.msg.startsWith("Unable to log clickstream")));
    }

    @Test
    public void offersArrivingAfterTheScreenIsLeftAreStillShown() throws Exception {
        app.getOfferService();
        Start.settleUntil(() -> app.mServiceConnection.mOffersService != null);
        Activity activity;
        // The offers service hands the offers on only once the screen is left.
        synchronized (app.mServiceConnection.mOffersService.lock) {
            // Holding the service's lock keeps the offers back while the activity goes through
            // setup, pause, stop and saveInstanceState, so they only arrive after state was saved.
            activity = Robolectric.buildActivity(OnDeviceSubscriptionActivity.class,
                    new Intent(app, OnDeviceSubscriptionActivity.class).setData(Uri.parse("?benefitTypeId=cinema")))
                    .setup().pause().stop().saveInstanceState(new Bundle()).get();
        }
        // The fragment must still be added after the lock is released and the offers arrive.
        assertTrue(Start.settleUntil(() -> activity.getFragmentManager()
                .findFragmentById(R.id.on_device_subscription_container) instanceof SingleOfferSubscriptionFragment));
    }

    @Test
    public void offersErrorAndUnpaidSubscribeShowTheErrorState() throws Exception {
        // Both failures here show this same no-retry message.
        String error = app.getString(R.string.loading_activity_error_no_retry);
        // A benefit with no usable offers leaves the container empty and shows the error dialog.
        Activity unknown = open("?benefitTypeId=sports");
        assertNull(unknown.getFragmentManager().findFragmentById(R.id.on_device_subscription_container));
        assertEquals(error, errorShown());
        // Dismissed so errorShown reads null again; otherwise the next open would return at once
        // on this stale dialog.
        ShadowDialog.getLatestDialog().dismiss();

        Activity unpaid = open("?benefitTypeId=cinema");
        // Still unpaid from startApp, so accepting must show the error and leave the activity
        // open.
        unpaid.findViewById(R.id.accept_button).performClick();
        Start.settleUntil(() -> errorShown() != null);
        assertEquals(error, errorShown());
        assertFalse(unpaid.isFinishing());
    }

    @Test
    public void unboundServiceShowsTheErrorState() throws Exception {
        // Binding to GetEligibleOffersService now fails; open is not used because it first waits
        // for that binding.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, GetEligibleOffersService.class));
        Robolectric.buildActivity(OnDeviceSubscriptionActivity.class,
                new Intent(app, OnDeviceSubscriptionActivity.class).setData(Uri.parse("?benefitTypeId=cinema"))).setup();
        Start.settleUntil(() -> errorShown() != null);

        assertEquals(app.getString(R.string.loading_activity_error_no_retry), errorShown());
    }

    /** Counts what the controller tells its view. */
    static class RecordingView implements OnDeviceSubscriptionController.View {
        int updates;
        int errors;

        @Override
        public void updateView(OnDeviceSubscriptionController.ViewModel viewModel) {
            updates++;
        }

        @Override
        public void successfulSignup() {
        }

        @Override
        public void errorLoading() {
            errors++;
        }
    }

    private OnDeviceSubscriptionController controller(RecordingView view) {
        // Runnable::run runs each handed-over task at once on the calling thread; the main-looper
        // Handler carries the posted updates that Start.settle later runs.
        return new OnDeviceSubscriptionController(view, "ods_test", null, null, Runnable::run,
                new Handler(Looper.getMainLooper()), SessionIdManagerProvider.getInstance(),
                new UrlToBitmapAdapter(), new PmetMetrics(app), null);
    }

    /** The stand-in's offers of a benefit, changed as the test needs. */
    private PresentableGetEligibleOffersResponse offers(String benefit, Consumer<ObjectNode> change) throws Exception {
        ObjectMapper mapper = ObjectMapperFactory.getDefaultObjectMapperInstance();
        // The {base} placeholder is replaced with uri_aiv_cdp, so image URLs point at the local
        // server as in the activity tests.
        String json = new String(EligibleOffersHandler.class.getResourceAsStream("offers.json").readAllBytes(),
                StandardCharsets.UTF_8).replace("{base}", app.getString(R.string.uri_aiv_cdp));
        // The file's top level is keyed by benefit, such as cinema or cinema_bundle; change edits
        // that subtree before it is bound to the response type.
        ObjectNode response = (ObjectNode) mapper.readTree(json).get(benefit);
        change.accept(response);
        return mapper.treeToValue(response, PresentableGetEligibleOffersResponse.class);
    }

    private static ObjectNode firstOffer(ObjectNode response) {
        return (ObjectNode) response.get("presentableOffers").get(0);
    }

    @Test
    public void populateRejectsOffersItCannotShow() throws Exception {
        // Each case breaks one thing: putArray empties presentableOffers; a body with no title
        // tag; a bundle whose first plan is added twice, so it has one plan too many.
        PresentableGetEligibleOffersResponse[] unshowable = {
            offers("cinema", r -> r.putArray("presentableOffers")),
            offers("cinema", r -> ((ObjectNode) firstOffer(r).get("offerPresentation")).put("body", "No title tag")),
            offers("cinema_bundle", r -> ((ArrayNode) firstOffer(r).get("presentablePlans")).add(firstOffer(r).get("presentablePlans").get(0))),
        };
        for (PresentableGetEligibleOffersResponse response : unshowable) {
            RecordingView view = new RecordingView();
            new PopulateOfferRunnable(controller(view), response).run();
            // Runs the work posted to the main looper before the counts are read.
            Start.settle(0);
            // The response text names the failing case; every case must give exactly one error and
            // no update.
            assertEquals(response.toString(), 1, view.errors);
            assertEquals(0, view.updates);
        }
    }

    @Test
    public void finishedScreenIsNotUpdatedAndRecordsItsMetrics() throws Exception {
        RecordingView view = new RecordingView();
        OnDeviceSubscriptionController controller = controller(view);
        // Finishing first means the update below and the late logError must reach the view neither
        // as an update nor as an error, while the controller's metric event must still be
        // recorded.
        controller.finish();
        new UpdateViewRunnable(new PopulateOfferRunnable(controller, offers("cinema", r -> { }))).run();
        OnDeviceSubscriptionController.logError(controller, "late", null);

        assertEquals(0, view.updates + view.errors);
        assertTrue(AndroidMetricsFactoryImpl.RECORDED.contains(controller.mMetricEvent));
    }
}
