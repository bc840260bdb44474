/*
 * Sets up the proxy process when Android creates the application: onCreate injects dependencies
 * through a Dagger component, publishes the instance in a static field, then runs
 * preSetupProcesses to start libraries, metrics, user-location tracking and a non-member-mode
 * query. Account added or removed broadcasts rerun that query on the same short-lived executor.
 * UserLocationRetrievalTask holds the shared location state: a single pending fetch callback and
 * the last retrieved location. The static broadcast receiver reaches that state through
 * getApplication, so it only works once onCreate has run.
 */
package com.amazon.tv.support.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.VisibleForTesting;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.LauncherLibraryInitPolicy;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.metrics.SessionIdManagerProvider;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.support.common.MetricReportThreadHandler;
import com.amazon.tv.support.subscription.OfferServiceConnection;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * The application class for the FireTvAIVProxy application.
 */
public class FireTvAIVApplication extends Application implements HasAndroidInjector {

    /** Tag for logging purposes.  */
    public static final String TAG = "FireTvAIVApplication";
    /**
     * Null until onCreate assigns it; getApplication and the static receiver read it without
     * checking.
     */
    public static FireTvAIVApplication sApplication;
    /**
     * Created with the application object, so it exists before onCreate and keeps location state
     * for the life of the process.
     */
    public final UserLocationRetrievalTask mUserLocationRetrievalTask = new UserLocationRetrievalTask();
    @Inject
    public DispatchingAndroidInjector<Object> mDispatchingActivityInjector;
    /**
     * Created lazily by getOfferService and unbound in onTerminate.
     */
    public OfferServiceConnection mServiceConnection;
    @Inject
    MAPAccountManager mapAccountManager;
    public NonMemberMode mNonMemberMode;
    public Executor mExecutor;
    /**
     * Replaced by a fresh task on each account change, because an AsyncTask instance can execute
     * only once.
     */
    public NonMemberModeAsyncTask mNonMemberModeUpdateTask;

    /**
     * Reads mExecutor, so it is registered only after preSetupProcesses assigns the executor; it
     * ignores the intent contents and always queries non-member mode again.
     */
    public final BroadcastReceiver mAccountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i(TAG, "Account updated");
            mNonMemberModeUpdateTask = new NonMemberModeAsyncTask();
            mNonMemberModeUpdateTask.executeOnExecutor(mExecutor);
        }
    };

    /**
     * Gets the instance of the {@link FireTvAIVApplication}.
     *
     * @return the application instance
     */
    public static FireTvAIVApplication getApplication() {
        // Returns null if called before onCreate.
        return sApplication;
    }

    @Override
    public AndroidInjector androidInjector() {
        // Holds the dispatcher only after the inject call in onCreate, or after
        // setDispatchingActivityInjector in tests; dagger.android calls this to inject activities
        // and services.
        return this.mDispatchingActivityInjector;
    }

    public OfferServiceConnection getOfferService() {
        // Built on the first call and reused afterwards, so every caller shares one connection.
        if (this.mServiceConnection == null) {
            this.mServiceConnection = new OfferServiceConnection(this);
        }

        return this.mServiceConnection;
    }

    @VisibleForTesting
    public NonMemberMode initNonMemberMode(final Context context) {
        // Kept as a separate method so tests can return a stub NonMemberMode.
        return new NonMemberMode(context);
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();

        // Injection runs first because preSetupProcesses reads mapAccountManager, which stays null
        // until inject fills it.
        DaggerIFireTvAIVApplicationComponent.builder()
                .fireTvAIVApplicationModule(new FireTvAIVApplicationModule(this))
                .authModule(new AuthModule(getApplicationContext()))
                .build()
                .inject(this);

        // assign application
        sApplication = this;

        // Setup runs last, once injection and the static instance are in place.
        preSetupProcesses();
    }

    @Override
    @CallSuper
    public void onTerminate() {
        super.onTerminate();
        // IllegalArgumentException means this connection is not bound; it is logged rather than
        // rethrown so MetricReportThreadHandler.cleanUp still runs.
        try {
            unbindService(this.mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Offer service connection was not bound", e);
        }
        MetricReportThreadHandler.cleanUp();
    }

    @VisibleForTesting
    public void preSetupProcesses() {
        // The policy turns off four launcher init steps and turns on watching for Ultra HD changes
        // before LauncherLibrary.init receives it.
        final LauncherLibraryInitPolicy policy = new LauncherLibraryInitPolicy.Builder()
                .disableInitAnimValues()
                .disableInitTextDelimiter()
                .disableTrim()
                .disableLoadWindowBackground()
                .watchForUltraHDChanges()
                .build();
        MetricReportThreadHandler.init();
        LauncherLibrary.init(this, policy);

        // Needs the injected mapAccountManager, so it depends on the inject call in onCreate.
        SessionIdManagerProvider.initialize(getApplicationContext(), this.mapAccountManager);

        // Must come before fetchFromMAP, which obtains the manager through
        // UserLocationManager.getInstance.
        UserLocationManager.init(new UserLocationManagerHelper(), this.getApplicationContext());

        mUserLocationRetrievalTask.fetchFromMAP("AIVProxy process startup");

        // Assigned before the task starts, because doInBackground reads mNonMemberMode on the
        // executor thread.
        this.mNonMemberMode = this.initNonMemberMode(getApplicationContext());
        mExecutor = AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED);
        mNonMemberModeUpdateTask = new NonMemberModeAsyncTask();
        mNonMemberModeUpdateTask.executeOnExecutor(mExecutor);
        // Listens for account added and removed actions; only senders holding the given permission
        // can deliver them.
        final IntentFilter filter = new IntentFilter("com.amazon.dcp.sso.action.account.added");
        filter.addAction("com.amazon.dcp.sso.action.account.removed");
        registerReceiver(mAccountChangedReceiver, filter, "com.amazon.dcp.sso.permission.account.changed", null);
    }

    @VisibleForTesting
    public void setDispatchingActivityInjector(final DispatchingAndroidInjector<Object> injector) {
        this.mDispatchingActivityInjector = injector;
    }

    /** Async task that queries the non-member mode state. */
    public class NonMemberModeAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private NonMemberModeAsyncTask() {
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Runs on an mExecutor thread, not the main thread.
            final boolean isNonMemberMode = mNonMemberMode.isNonMemberMode();
            return isNonMemberMode;
        }
    }

    /**
     * Helper class that implements UserLocationManager.Helper.
     */
    public class UserLocationManagerHelper implements UserLocationManager.Helper {
        /**
         * The location lives only in these two in-memory fields, so it is lost when the process
         * dies; both are null until persistUserLocation runs.
         */
        public String countryOfResidence;
        public String preferredMarketplace;

        private UserLocationManagerHelper() {
        }

        @Override
        public void persistUserLocation(final UserLocation userLocation) {
            countryOfResidence = userLocation.getCountryOfResidence();
            preferredMarketplace = userLocation.getPreferredMarketplace();
            // Only the preferred marketplace is logged.
            Log.i(TAG, String.format("AIVProxy persisted PFM with value %s", userLocation.getPreferredMarketplace()));
        }

        /**
         * Metric reporting here and the change notification below are accepted and ignored.
         */
        @Override
        public void reportUserLocationRetrievalMetric(final UserLocation userLocation, final String source) {
            return;
        }

        @Override
        public UserLocation getPersistedUserLocation() {
            // Before any persist, returns a UserLocation built from two nulls rather than null.
            return new UserLocation(countryOfResidence, preferredMarketplace);
        }

        @Override
        public String getCurrentAccount() {
            // Reads the account from LauncherLibrarySettings on every call instead of caching it.
            return LauncherLibrarySettings.getInstance().getAmazonAccount();
        }

        @Override
        public void onUserLocationChanged(final UserLocation userLocation) {
            return;
        }
    }

    /**
     * Forwards user location changed broadcasts to the application's {@link UserLocationRetrievalTask}.
     */
    public static class UserLocationChangedLauncherProcessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Assumes onCreate has already set the static instance; otherwise app is null.
            final FireTvAIVApplication app = FireTvAIVApplication.getApplication();
            app.mUserLocationRetrievalTask.handleUserLocationChangedBroadcast(intent);
        }
    }

    /*
     * Retrieves the UserLocation from MAP and keeps track of the last retrieved value.
     */
    public class UserLocationRetrievalTask {
        /**
         * Null until a retrieval stores a location; a later null retrieval also resets it to null.
         */
        public UserLocation mLastUserLocation;
        /**
         * Non-null while a fetch started here has not yet finished with a non-transient result;
         * isFetchPending reads it.
         */
        public FetchFromMAPFinishedCallback mCurrentCallback;

        public class FetchFromMAPFinishedCallback implements UserLocationManager.FetchFromMAPFinishedCallback {
            private FetchFromMAPFinishedCallback() {
            }

            @Override
            public void onFetchFromMAPFinished(final UserLocation userLocation, final String errorDescription, final boolean isTransient) {
                // A transient failure returns early and leaves mCurrentCallback set, so
                // isFetchPending stays true and broadcasts will not start another fetch; only a
                // direct fetchFromMAP call replaces the callback.
                if (isTransient) {
                    Log.e(TAG, "Network error during fetch from MAP: " + errorDescription);
                    return;
                }

                // Cleared before the result is handled, so the fetch counts as finished even when
                // onUserLocationRetrieved changes nothing.
                UserLocationRetrievalTask.this.mCurrentCallback = null;
                onUserLocationRetrieved(userLocation);
            }
        }

        public final boolean isFetchPending() {
            return mCurrentCallback != null;
        }

        public void fetchFromMAP(String callerMessage) {
            final UserLocationManager userLocationManager = UserLocationManager.getInstance();
            // Cancels the outstanding callback first, so at most one fetch started here is in
            // flight.
            if (mCurrentCallback != null) {
                userLocationManager.cancelFetchFromMAP(mCurrentCallback);
            }
            mCurrentCallback = new FetchFromMAPFinishedCallback();
            userLocationManager.fetchFromMAP(mCurrentCallback);
            Log.i(TAG, "UserLocation fetched due to: " + callerMessage);
        }

        public final boolean hasUserLocationChanged(final UserLocation retrievedUserLocation) {
            // Cases: both null gives false; a null retrieval with a stored value gives true;
            // otherwise equals decides, so a stored null with a non-null retrieval gives true
            // because equals(null) is false.
            if(retrievedUserLocation == null && mLastUserLocation == null) {
               return false;
            } else if(retrievedUserLocation == null) {
                return true;
            } else {
                return !retrievedUserLocation.equals(mLastUserLocation);
            }
        }

        public final void onUserLocationRetrieved(UserLocation userLocation) {
            // Stores the value only when it differs, so a null retrieval after location X sets
            // mLastUserLocation back to null.
            if (hasUserLocationChanged(userLocation)) {
                this.mLastUserLocation = userLocation;
            }
        }

        public final boolean handleUserLocationChangedBroadcast(Intent intent) {
            Log.i(TAG, "Received user location changed broadcast from OOBE");

            // if the broadcast carries a user location, reuse it;
            // otherwise fetch from MAP unless a fetch is already pending.
            UserLocationManager mUserLocationManager = UserLocationManager.getInstance();
            // The manager reports whether the intent carried a location it could take.
            boolean hasUserLocation = mUserLocationManager.handleUserLocationChangedBroadcast(intent);
            if (!hasUserLocation) {
                Log.i(TAG, "Missing pfm from user location changed broadcast from OOBE");
                // Skips a new fetch while one is pending, so repeated broadcasts without a
                // location don't cancel and restart each other.
                if (!isFetchPending())  {
                    fetchFromMAP("UserLocationChanged broadcast with no PFM");
                }
            } else {
                onUserLocationRetrieved(mUserLocationManager.getUserLocation());
            }
            // Always true, whichever branch ran.
            return true;
        }
    }
}
