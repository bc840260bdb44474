/*
 * Tests PurchaseActivityDI, the screen that opens on an aivproxy purchase URI, starts the purchase
 * app for a result and acts on what comes back. open builds the screen from a view intent and runs
 * it up to resumed, by which point the purchase app has already been started. purchaseApp takes
 * that started intent and hands a result back: PurchaseAppStandIn's answer, or the code and data
 * the test gives. dialogThenPressIt and metrics then read what the user and the metrics reporter
 * would see. signIn resets the account, the marketplace attribute, the default UNPAID answer and
 * the recorded metric events before each test.
 */
package com.amazon.tv.support.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.firetvdevicemetricslibrary.DiebusMetricsReporter;
import com.amazon.tv.support.Start;
import com.amazon.tv.support.common.MetricReportThreadHandler;
import com.amazon.tv.support.metrics.MinervaMetrics$FireTvAivProxy;
import com.amazon.tv.support.purchase.oneclicksettings.OneClickPaymentSettingsActivity;
import com.amazon.tv.support.standin.PurchaseAppStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase proxy screen hands the purchase to the purchase app and shows its outcome. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PurchaseActivityDITest {
    /**
     * Broadcast actions the screen sends around a purchase; each one carries the purchase URI in
     * its tvodPurchaseId extra.
     */
    private static final String STARTED = "com.amazon.tv.aivproxy.PURCHASE_STARTED_NOTIFICATION";
    private static final String SUCCESS = "com.amazon.tv.aivproxy.PURCHASE_SUCCESS_NOTIFICATION";

    @Before
    public void signIn() {
        MAPAccountManager.setAccount("amzn1.account.TEST");
        CustomerAttributeStore.setAttribute("PFM", "ATVPDKIKX0DER");
        PurchaseAppStandIn.setAnswer(PurchaseAppStandIn.Answer.UNPAID);
        AmazonMinerva.RECORDED.clear();
    }

    private static ActivityController<PurchaseActivityDI> open(String uri) {
        // pconApplied is set so the test can check that the screen forwards it to the purchase
        // app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).putExtra("pconApplied", true);
        intent.setClassName(RuntimeEnvironment.getApplication(), PurchaseActivityDI.class.getName());
        // setup() runs the activity through create, start and resume, so a screen that starts a
        // purchase has done so by the time this returns.
        return Robolectric.buildActivity(PurchaseActivityDI.class, intent).setup();
    }

    /** The started purchase app's intent, answered by its stand-in or with the given result. */
    private static Intent purchaseApp(ActivityController<PurchaseActivityDI> screen, Integer code, Intent data) {
        // getNextStartedActivityForResult removes the intent from the recorded queue, so a later
        // call sees the next start; checks that must not consume use peek instead.
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = PurchaseAppStandIn.answer(started.intent);
        Start.returnResult(screen, started.intent, code != null ? code : answer.getResultCode(),
                code != null ? data : answer.getResultData());
        return started.intent;
    }

    private static Intent error(String actionType, String title, String message) {
        // Result data shaped like an error from the purchase app: the fixed errorCode E1, an
        // action type, and a title and message that may be null.
        return new Intent().putExtra("errorCode", "E1").putExtra("errorActionType", actionType)
                .putExtra("title", title).putExtra("message", message);
    }

    /** Title and message of the open dialog, after its one button was pressed. */
    private static List<String> dialogThenPressIt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = Arrays.asList(shadowOf(dialog).getTitle().toString(),
                shadowOf(dialog).getMessage().toString());
        // The neutral button is the dialog's one button. Idling the main looper afterwards lets
        // the work queued by the click run before the caller checks isFinishing.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return texts;
    }

    /** The FireTvAivProxy metrics the screen's reporter has handed to Minerva. */
    private static Map<String, Object> metrics(PurchaseActivityDI screen) {
        // Idles the metrics handler thread first, so events queued there reach the reporter before
        // reportMetrics pushes them to the recorded list; without this, counts could be missing.
        shadowOf(MetricReportThreadHandler.mHandlerThread.getLooper()).idle();
        ((DiebusMetricsReporter) screen.mMetricsReporter).reportMetrics();
        Map<String, Object> values = new HashMap<>();
        // Values from every recorded event in the purchase-success group are merged into one map;
        // a key present in several events keeps the value of the last one.
        for (MetricEvent event : AmazonMinerva.RECORDED) {
            if (event.mGroupId.equals(MinervaMetrics$FireTvAivProxy.AIV_PURCHASE_SUCCESS.mGroupId)) {
                values.putAll(event.mValues);
            }
        }
        return values;
    }

    @Test
    public void anotherAppBuysAnOfferThroughThePurchaseApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver below requires senders to hold SDK_ACCESS. Granting it to the app lets the
        // screen's own broadcasts reach that receiver.
        shadowOf(app).grantPermissions("com.amazon.avod.SDK_ACCESS");
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(STARTED);
        filter.addAction(SUCCESS);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Action and purchase id are recorded together, so the assertion checks both the
                // order and the id of each broadcast.
                heard.add(intent.getAction() + " " + intent.getStringExtra("tvodPurchaseId"));
            }
        }, filter, "com.amazon.avod.SDK_ACCESS", null);
        // The caller names no class: the manifest's filter leads it to the screen.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("aivproxy://purchase?asin=OFFER1"));
        // Resolving the intent without a class shows that the manifest routes aivproxy purchase
        // URIs to this screen.
        assertEquals(PurchaseActivityDI.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PurchaseAppStandIn.setAnswer(PurchaseAppStandIn.Answer.PAID);

        ActivityController<PurchaseActivityDI> screen = open("aivproxy://purchase?asin=OFFER1");
        Intent started = purchaseApp(screen, null, null);

        // The screen turns the request into a firebat tvod-purchase intent, with the asin passed
        // as offerId.
        assertEquals(Uri.parse("firebat://tvod-purchase"), started.getData());
        assertEquals("OFFER1", started.getStringExtra("offerId"));
        assertTrue(started.getBooleanExtra("pconApplied", false));
        // The broadcasts are queued on the main looper, and idling it delivers them before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(STARTED + " aivproxy://purchase?asin=OFFER1",
                SUCCESS + " aivproxy://purchase?asin=OFFER1"), heard);
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        Map<String, Object> metrics = metrics(screen.get());
        // A paid purchase is counted once as AIVPurchaseSuccess, together with a completion time.
        assertEquals(1L, metrics.get("AIVPurchaseSuccess"));
        assertTrue(metrics.containsKey("PurchaseCompletionTime"));
    }

    @Test
    public void fixableErrorOpensThePaymentFixUpAndRetriesAfterIt() {
        ActivityController<PurchaseActivityDI> screen = open("aivproxy://purchase?asin=OFFER1");
        purchaseApp(screen, null, null); // unpaid, UPDATE_PAYMENT_METHOD

        // The payment fix-up screen is the next activity started for a result; the error's title
        // and message reach it as extras.
        ShadowActivity.IntentForResult fixUp = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(OneClickPaymentSettingsActivity.class.getName(), fixUp.intent.getComponent().getClassName());
        assertEquals("Purchase not completed", fixUp.intent.getStringExtra("title"));
        assertTrue(fixUp.intent.getStringExtra("message").startsWith("Offer OFFER1 was not paid for."));
        // peek leaves the queue unchanged. An empty queue here means the screen waits for the
        // fix-up instead of retrying at once.
        assertNull("no second purchase while the fix-up is up", shadowOf(screen.get()).peekNextStartedActivityForResult());
        Map<String, Object> metrics = metrics(screen.get());
        assertEquals(1L, metrics.get("AIVPurchaseError"));
        assertEquals("UNPAID", metrics.get("extra"));

        // The payment method was fixed: the purchase is started again.
        Start.returnResult(screen, fixUp.intent, Activity.RESULT_OK, null);
        // An OK result from the fix-up keeps the screen open and starts a fresh purchase for the
        // same offer.
        assertFalse(screen.get().isFinishing());
        assertEquals("OFFER1", shadowOf(screen.get()).peekNextStartedActivityForResult().intent.getStringExtra("offerId"));
        // ... unless the fix-up was left.
        purchaseApp(screen, null, null);
        Start.returnResult(screen, shadowOf(screen.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void otherErrorsShowADialogWhoseButtonFinishes() {
        ActivityController<PurchaseActivityDI> screen = open("aivproxy://purchase?asin=OFFER1");
        // A RETRY_LATER error starts no further activity, and the screen stays open until the
        // dialog's button is pressed.
        purchaseApp(screen, Activity.RESULT_FIRST_USER, error("RETRY_LATER", "No purchase", "Try again."));
        assertNull(shadowOf(screen.get()).peekNextStartedActivityForResult());
        assertFalse(screen.get().isFinishing());
        assertEquals(Arrays.asList("No purchase", "Try again."), dialogThenPressIt());
        assertTrue(screen.get().isFinishing());

        // Without a title the generic dialog is shown.
        screen = open("aivproxy://purchase?asin=OFFER1");
        purchaseApp(screen, Activity.RESULT_FIRST_USER, error("RETRY_LATER", null, "Try again."));
        // A missing title leads to the generic texts, even though the error carried a message.
        assertEquals(Arrays.asList("Attention", "Something went wrong. Please try again later."), dialogThenPressIt());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void cancelInThePurchaseAppFinishesWithoutSuccess() {
        PurchaseAppStandIn.setAnswer(PurchaseAppStandIn.Answer.CANCELLED);
        ActivityController<PurchaseActivityDI> screen = open("aivproxy://purchase?asin=OFFER1");
        purchaseApp(screen, null, null);
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        // Every broadcast the application has sent during the test is checked, and none may be the
        // success action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(sent -> SUCCESS.equals(sent.getAction())));
    }

    @Test
    public void signedOutOrWithoutAsinNoPurchaseStartsAndTheGenericDialogShows() {
        // Signed out, the screen starts no purchase. It shows the generic dialog and records
        // ClientPurchaseError once.
        MAPAccountManager.setAccount(null);
        ActivityController<PurchaseActivityDI> screen = open("aivproxy://purchase?asin=OFFER1");
        assertNull(shadowOf(screen.get()).peekNextStartedActivityForResult());
        assertEquals(Arrays.asList("Attention", "Something went wrong. Please try again later."), dialogThenPressIt());
        assertTrue(screen.get().isFinishing());
        assertEquals(1L, metrics(screen.get()).get("ClientPurchaseError"));

        MAPAccountManager.setAccount("amzn1.account.TEST");
        // With the account restored, a URI without an asin takes the same path as being signed
        // out.
        screen = open("aivproxy://purchase");
        assertNull(shadowOf(screen.get()).peekNextStartedActivityForResult());
        assertEquals(Arrays.asList("Attention", "Something went wrong. Please try again later."), dialogThenPressIt());
        assertTrue(screen.get().isFinishing());
    }
}
