/*
 * Tests that starting the application fetches the user location from the account service's
 * customer attributes and logs one non-member-mode query, and that later account or location
 * broadcasts repeat that work. signIn seeds the account and the attribute values before each test.
 * With the lazy-application setting the application is created on first access, inside start, so
 * those values are in place when it starts. start waits first for the location fetch to end and
 * then for exactly one non-member log line, so every test begins from a settled app.
 */
package com.amazon.tv.support.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.support.Start;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/** The app start and the user-location broadcast. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    /**
     * The value location() is expected to return when neither a country nor a marketplace is
     * known; it is compared with equals, not identity.
     */
    private static final UserLocation NO_LOCATION = new UserLocation(null, null);

    @Before
    public void signIn() {
        MAPAccountManager.setAccount("amzn1.account.TEST");
        // Clears any failure code an earlier test set, because the store is configured through
        // static calls whose settings outlive a single test.
        CustomerAttributeStore.setFailure(null);
        CustomerAttributeStore.setAttribute("COR", "DE");
        CustomerAttributeStore.setAttribute("PFM", "A1PA6795UKMFR9");
        CustomerAttributeStore.setAttribute("isAnonymous", "true");
    }

    private static FireTvAIVApplication start() throws InterruptedException {
        FireTvAIVApplication app = (FireTvAIVApplication) RuntimeEnvironment.getApplication();
        fetched();
        // Waiting for a count of exactly one keeps later assertions on one and two from racing a
        // log line that is still on its way.
        Start.settleUntil(() -> nonMemberQueries() == 1);
        return app;
    }

    /** Waits for the user-location fetch from the account service to end. */
    private static void fetched() throws InterruptedException {
        // Polls the retrieval task of the current application instance until it reports no pending
        // fetch, so a location read afterwards is final.
        Start.settleUntil(() -> !FireTvAIVApplication.getApplication().mUserLocationRetrievalTask.isFetchPending());
    }

    private static long nonMemberQueries() {
        // Only lines under the NonMemberMode tag that start with the query message are counted, so
        // other lines under that tag leave the count unchanged.
        return ShadowLog.getLogsForTag("NonMemberMode").stream()
                .filter(item -> item.msg.startsWith("Non-member mode enabled:")).count();
    }

    private static UserLocation location() {
        return UserLocationManager.getInstance().getUserLocation();
    }

    @Test
    public void appStartFetchesLocationAndQueriesNonMemberModeAgainOnAccountChange() throws Exception {
        FireTvAIVApplication app = start();
        assertSame(app, FireTvAIVApplication.getApplication());
        assertEquals(new UserLocation("DE", "A1PA6795UKMFR9"), location());
        assertEquals(1, nonMemberQueries());

        // The broadcast is sent requiring this permission of its receivers, so the app must hold
        // it for its own receiver to get the intent.
        shadowOf(app).grantPermissions("com.amazon.dcp.sso.permission.account.changed");
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"),
                "com.amazon.dcp.sso.permission.account.changed");
        // Removing the account should cause a second query; the wait ends as soon as the count
        // reaches two.
        Start.settleUntil(() -> nonMemberQueries() == 2);
        assertEquals(2, nonMemberQueries());
    }

    @Test
    public void locationBroadcastUpdatesTheLocationAndRefetchesWithoutMarketplace() throws Exception {
        FireTvAIVApplication app = start();
        app.sendBroadcast(UserLocation.createUserLocationChangedIntent(new UserLocation("GB", "A1F83G8C2ARO7P"), "OOBE")
                .setPackage(app.getPackageName()));
        Start.settle(0);
        assertEquals(new UserLocation("GB", "A1F83G8C2ARO7P"), location());

        // No marketplace in the broadcast: the app asks the account service again.
        app.sendBroadcast(UserLocation.createUserLocationChangedIntent(new UserLocation("FR", null), "OOBE")
                .setPackage(app.getPackageName()));
        Start.settle(0);
        // The FR location carries no marketplace, so the app fetches again and the result is the
        // seeded DE values rather than FR; the test must wait for that fetch before reading.
        fetched();
        assertEquals(new UserLocation("DE", "A1PA6795UKMFR9"), location());
    }

    @Test
    public void signedOutOrFailedFetchLeavesNoLocation() throws Exception {
        // With no account, the fetch at start ends with the location still empty.
        MAPAccountManager.setAccount(null);
        start();
        assertEquals(NO_LOCATION, location());

        MAPAccountManager.setAccount("amzn1.account.TEST");
        // Failure code 5 makes the attribute lookup fail, and once that fetch ends the location is
        // still NO_LOCATION.
        CustomerAttributeStore.setFailure(5);
        // Calling fetchFromMAP directly starts a new fetch without restarting the app; fetched()
        // then waits for it to end.
        FireTvAIVApplication.getApplication().mUserLocationRetrievalTask.fetchFromMAP("test");
        fetched();
        assertEquals(NO_LOCATION, location());

        CustomerAttributeStore.setFailure(null);
        FireTvAIVApplication.getApplication().mUserLocationRetrievalTask.fetchFromMAP("test");
        fetched();
        assertEquals(new UserLocation("DE", "A1PA6795UKMFR9"), location());
    }
}
