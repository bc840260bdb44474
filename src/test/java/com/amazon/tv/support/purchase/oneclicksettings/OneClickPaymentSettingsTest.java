/*
 * Tests OneClickPaymentSettingsActivity, which lists the customer's payment instruments, saves the
 * picked one as the one-click preference and ends with a result code. startApp seeds the account
 * and US attributes, resets the payments, clickstream and metric records, and starts CdpServer. It
 * then waits until a preferred marketplace is known, because the instrument filtering depends on
 * it. open builds the screen from the title and message in OPEN and waits for either the list or a
 * dialog; press clicks a text and waits for a dialog or for the screen to finish. The last test
 * calls OneClickJsonParser directly.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.tv.firetvdevicemetricslibrary.DiebusMetricsReporter;
import com.amazon.tv.support.Start;
import com.amazon.tv.support.standin.CdpServer;
import com.amazon.tv.support.standin.ClickstreamHandler;
import com.amazon.tv.support.standin.PaymentsHandler;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/** The one-click payment settings screen, against the payments and clickstream stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OneClickPaymentSettingsTest {
    /**
     * The title and message the screen shows when there is nothing to pick, as the empty-list case
     * asserts.
     */
    private static final Intent OPEN = new Intent()
            .putExtra("title", "Payment declined").putExtra("message", "Your card expired.");

    @Before
    public void startApp() throws Exception {
        MAPAccountManager.setAccount("amzn1.account.TEST");
        CustomerAttributeStore.setFailure(null);
        CustomerAttributeStore.setAttribute("COR", "US");
        CustomerAttributeStore.setAttribute("PFM", "ATVPDKIKX0DER");
        PaymentsHandler.reset();
        ClickstreamHandler.ENTRIES.clear();
        AmazonMinerva.RECORDED.clear();
        CdpServer.start(RuntimeEnvironment.getApplication());
        // Without this wait, the screen could load its list before the marketplace that decides
        // whether bank accounts are shown is known.
        Start.settleUntil(() -> UserLocationManager.getInstance().getUserLocation().getPreferredMarketplace() != null);
    }

    private static ActivityController<OneClickPaymentSettingsActivity> open(Bundle savedState) throws Exception {
        Intent intent = new Intent(OPEN).setClass(RuntimeEnvironment.getApplication(), OneClickPaymentSettingsActivity.class);
        ActivityController<OneClickPaymentSettingsActivity> controller =
                Robolectric.buildActivity(OneClickPaymentSettingsActivity.class, intent);
        if (savedState == null) {
            // A null state builds a fresh screen; otherwise setup(savedState) restores from the
            // bundle.
            controller.setup();
        } else {
            controller.setup(savedState);
        }
        View screen = controller.get().getWindow().getDecorView();
        // The American Express entry marks a loaded list, and a dialog with a button marks an
        // early outcome; either one ends the wait.
        Start.settleUntil(() -> dialogShown() || Start.find(screen, "American Express") != null);
        return controller;
    }

    private static void press(Activity activity, String text) throws Exception {
        Start.find(activity.getWindow().getDecorView(), text).performClick();
        // A press ends in one of two ways: a result dialog, or the screen finishing directly, as
        // Cancel does.
        Start.settleUntil(() -> dialogShown() || activity.isFinishing());
    }

    /** A dialog with a button is open (not the processing one, which has none). */
    private static boolean dialogShown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog counts only if its neutral button is visible, which leaves out the processing
        // dialog.
        return dialog != null && dialog.isShowing()
                && dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE;
    }

    /** Presses the open dialog's button and returns its title. */
    private static String answerDialog() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Title and message are joined with ": " so a single string comparison checks both.
        String title = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Start.settle(0);
        return title;
    }

    @Test
    public void pickingAnInstrumentMakesItTheOneClickPreferenceAndReturnsOk() throws Exception {
        OneClickPaymentSettingsActivity activity = open(null).get();
        View screen = activity.getWindow().getDecorView();
        // The customer's instruments without the current preference and, outside the
        // marketplace that takes them, without the bank account.
        assertNull(Start.find(screen, "Visa"));
        assertNull(Start.find(screen, "Bank account"));

        press(activity, "Mastercard");
        // The chosen instrument's id is saved to PaymentsHandler before the confirmation dialog is
        // answered.
        assertEquals("amzn1.pm.mastercard.4444", PaymentsHandler.preferredInstrumentId());
        assertEquals("Payment method updated: Your purchases are now charged to:\nMastercard ending in 4444 09/2031",
                answerDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Compared as sets, so the order and any repeated clickstream entries do not matter.
        assertEquals(new HashSet<>(Arrays.asList("pageHit Purchase", "pageTouch OneClickPaymentSelected")),
                ClickstreamHandler.ENTRIES.stream()
                        .map(entry -> entry.optString("hitType") + " " + entry.optString("action"))
                        .collect(Collectors.toSet()));
        // The reporter's schedule sends its metrics after two minutes; here at once.
        ((DiebusMetricsReporter) activity.getMetricsReporter()).reportMetrics();
        // Keys are collected from every recorded event regardless of group; containsAll lets extra
        // keys pass.
        Set<String> metrics = AmazonMinerva.RECORDED.stream().flatMap(event -> event.mValues.keySet().stream())
                .collect(Collectors.toSet());
        assertTrue(metrics.toString(), metrics.containsAll(Arrays.asList("PurchaseOneClickFixupShown",
                "PurchaseOneClickFixupPaymentSelected", "PurchaseOneClickFixupSuccess")));
    }

    @Test
    public void aFailedSaveNoInstrumentsAndCancelEndTheScreenCanceled() throws Exception {
        OneClickPaymentSettingsActivity activity = open(null).get();
        // Failing is switched on only after the list has loaded, so loading works and only the
        // save fails.
        PaymentsHandler.setFailing(true);
        press(activity, "Mastercard");
        assertEquals("Payment method not updated: We could not update your payment method. "
                + "Please visit www.amazon.com/videohelp to update it.", answerDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // After the failed save, the preference is still the instrument that was preferred before.
        assertEquals("amzn1.pm.visa.0007", PaymentsHandler.preferredInstrumentId());

        PaymentsHandler.setFailing(false);
        // With no instruments the screen has nothing to list, so it shows OPEN's texts in a dialog
        // and ends canceled.
        PaymentsHandler.load("{\"instruments\":[]}");
        activity = open(null).get();
        assertEquals("Payment declined: Your card expired.", answerDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // reset restores the default instruments so the Cancel button can be found.
        PaymentsHandler.reset();
        activity = open(null).get();
        press(activity, "Cancel");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theInstrumentListSurvivesTheParcelledStateOfALeftScreen() throws Exception {
        // The system parcels the state of a screen that is left, its fragments' arguments with it.
        ActivityController<OneClickPaymentSettingsActivity> controller = open(null);
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        Bundle arguments = controller.get().getSupportFragmentManager()
                .findFragmentByTag(OneClickPaymentOptionsFragment.class.getSimpleName()).getArguments();
        // Writing both bundles into one parcel and reading them back forces real marshalling, so a
        // ViewModel that does not parcel all its instruments fails here.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.writeBundle(arguments);
        parcel.setDataPosition(0);
        // The first bundle read back is the activity state; it is read only to move to the
        // arguments.
        parcel.readBundle(getClass().getClassLoader());
        OneClickPaymentSettingsController.ViewModel viewModel =
                parcel.readBundle(getClass().getClassLoader()).getParcelable("ViewModel");
        // Index 1 is checked, so the parcelled array must keep more than its first element, in
        // order.
        assertEquals("American Express", viewModel.getInstruments()[1].getName());
    }

    @Test
    public void instrumentsArrivingAfterTheScreenIsLeftAreStillListed() throws Exception {
        ActivityController<OneClickPaymentSettingsActivity> controller = Robolectric.buildActivity(
                OneClickPaymentSettingsActivity.class, new Intent(OPEN).setClass(RuntimeEnvironment.getApplication(), OneClickPaymentSettingsActivity.class));
        // The stand-in answers only once the screen is left.
        synchronized (PaymentsHandler.class) {
            // The lock on PaymentsHandler.class is held from setup through saving the state, so it
            // is released only once the screen is stopped.
            controller.setup().pause().stop().saveInstanceState(new Bundle());
        }
        // The result of settleUntil is asserted, so a wait that never finds the fragment fails the
        // test.
        assertTrue(Start.settleUntil(() -> controller.get().getSupportFragmentManager()
                .findFragmentByTag(OneClickPaymentOptionsFragment.class.getSimpleName()) != null));
    }

    @Test
    public void parserNeedsASuccessStatusAndKeepsBankAccountsOnlyInTheirMarketplace() throws Exception {
        OneClickJsonParser parser = new OneClickJsonParser(new OneClickHelper());
        // The shared tail of each response: a body with a credit card and a bank account whose
        // expires value is "/". Each test string supplies its own status code before it.
        String instruments = ",\"body\":{\"instruments\":["
                + "{\"instrumentId\":\"c\",\"addressId\":\"a\",\"description\":\"d\",\"name\":\"Card\",\"type\":\"CreditCard\",\"expires\":\"09/2031\"},"
                + "{\"instrumentId\":\"b\",\"addressId\":\"a\",\"description\":\"d\",\"name\":\"Bank\",\"type\":\"BankAccount\",\"expires\":\"/\"}]}}}";
        // A Failure status gives null instead of any instruments.
        assertNull(parser.jsonStringToInstruments("{\"message\":{\"statusCode\":\"Failure\"" + instruments));
        // A message without a statusCode makes the check throw instead of returning.
        assertThrows(RuntimeException.class, () -> parser.checkStatusCodeIsSuccess("{\"message\":{}}"));

        // SUCCESS here and Success further down are both accepted.
        OneClickPaymentInstrument[] us = parser.jsonStringToInstruments("{\"message\":{\"statusCode\":\"SUCCESS\"" + instruments);
        // In the US marketplace only the card is kept, so the array length is 1.
        assertEquals(1, us.length);
        assertEquals("Card", us[0].getName());

        // A location broadcast switches the marketplace to DE; settle(200) gives the receiver time
        // to apply it before parsing again.
        RuntimeEnvironment.getApplication().sendBroadcast(UserLocation.createUserLocationChangedIntent(
                new UserLocation("DE", "A1PA6795UKMFR9"), "OOBE").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Start.settle(200);
        OneClickPaymentInstrument[] de = parser.jsonStringToInstruments("{\"message\":{\"statusCode\":\"Success\"" + instruments);
        // In DE the bank account is kept as the second entry, and its "/" expiry becomes an empty
        // string.
        assertEquals(2, de.length);
        assertEquals("", de[1].getExpirationDate());
    }
}
