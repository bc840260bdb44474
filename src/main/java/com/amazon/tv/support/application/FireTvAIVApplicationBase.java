package com.amazon.tv.support.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.metrics.SessionIdManager;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.support.subscription.OfferServiceConnection;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Base class for applications that use dagger for dependency injection of their activities.
 */
public abstract class FireTvAIVApplicationBase extends Application implements HasActivityInjector {
    private static final String TAG = FireTvAIVApplicationBase.class.getSimpleName();

    /**
     * Dispatcher to inject an activity with dagger.
     */
    @Inject
    DispatchingAndroidInjector<Activity> mDispatchingActivityInjector;

    private final class UserLocationRetrievalTask {

        private final class FetchFromMAPFinishedCallback implements UserLocationManager.FetchFromMAPFinishedCallback {

            @Override
            public void onFetchFromMAPFinished(final UserLocation userLocation,
                final String errorDescription,
                final boolean isNetworkError) {
                // On a network error mCurrentCallback stays set, so a later unregister can still
                // flag the tasks tied to it. Any other outcome clears it and makes unregister a
                // no-op.
                if (isNetworkError) {
                    Log.e(TAG, "Network error during fetch from MAP: " + errorDescription);
                } else {
                    mCurrentCallback = null;

                    // Persist only when the value actually changes. A cached A with a new A gives
                    // false, and null with null gives false. A cached A with a new B gives true,
                    // and a cached A with a new null also gives true, so a cleared location
                    // replaces the cache.
                    final boolean shouldPersist = (userLocation == null && mLastUserLocation != null)
                        || (userLocation != null && !userLocation.equals(mLastUserLocation));

                    if (shouldPersist) {
                        //Cache the latest user location
                        mLastUserLocation = userLocation;
                    }
                }
            }
        }

        FetchFromMAPFinishedCallback mCurrentCallback;
        UserLocation mLastUserLocation;

        /**
         * Cancels any in-progress fetch that reports to the current callback.
         */
        void unregister(final UserLocationManager locationManager) {
            if (mCurrentCallback != null) {
                final FetchFromMAPFinishedCallback callback = mCurrentCallback;
                for (int i = 0; i < locationManager.mInProgressFetchFromMAPTasks.size(); i++) {
                    final UserLocationManager.FetchUserLocationFromMAPTask task =
                        locationManager.mInProgressFetchFromMAPTasks.get(i);
                    // This is an identity comparison, so only tasks started with this exact
                    // callback are flagged. Tasks are marked cancelled but stay in the list.
                    if (task.mFetchFromMAPFinishedCallback == callback) {
                        task.mCancelled = true;
                    }
                }
            }
        }

        /**
         * Starts a new fetch from MAP that reports to a fresh callback.
         */
        void register(final UserLocationManager locationManager) {
            // A fresh instance per registration lets unregister tell this fetch apart from earlier
            // ones by identity.
            mCurrentCallback = new FetchFromMAPFinishedCallback();
            final UserLocationManager.FetchUserLocationFromMAPTask task =
                locationManager.new FetchUserLocationFromMAPTask(mCurrentCallback);
            // The task joins the in-progress list before it starts, so unregister can find it
            // while it runs.
            locationManager.mInProgressFetchFromMAPTasks.add(task);
            task.executeOnExecutor(locationManager.mExecutorService, new Void[0]);
        }
    }

    private final class UserLocationManagerHelper implements UserLocationManager.Helper {

        @Override
        public void persistUserLocation(final UserLocation userDetails) {
            // Only these two fields are kept. Before any persist, getPersistedUserLocation returns
            // a UserLocation built from two nulls.
            mCountryOfResidence = userDetails.mCountryOfResidence;
            mPreferredMarketplace = userDetails.mPreferredMarketplace;
            Log.i(TAG, String.format("AIVProxy persisted PFM with value %s", userDetails.mPreferredMarketplace));
        }

        @Override
        public UserLocation getPersistedUserLocation() {
            return new UserLocation(mCountryOfResidence, mPreferredMarketplace);
        }

        @Override
        public String getCurrentAccount() {
            final LauncherLibrarySettings librarySettings = LauncherLibrarySettings.getInstance();
            // This returns null when the library settings have no account manager, so callers must
            // accept a null account.
            if (librarySettings.mAcctManager == null) {
                Log.e(LauncherLibrarySettings.TAG, "getAmazonAccount: missing mAcctManager; was init() never called?");
                return null;
            }
            return librarySettings.mAcctManager.getAccount();
        }

        private String mCountryOfResidence;
        private String mPreferredMarketplace;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final DaggerIFireTvAIVApplicationComponent.Builder builder = DaggerIFireTvAIVApplicationComponent.builder();
        builder.fireTvAIVApplicationModule(new FireTvAIVApplicationModule(this));
        builder.authModule(new AuthModule(getApplicationContext()));
        // Injection happens before preSetupProcesses so activityInjector returns a populated
        // dispatcher.
        builder.build().inject(this);

        sApplication = this;

        preSetupProcesses();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }

    @Override
    public final AndroidInjector<Activity> activityInjector() {
        return mDispatchingActivityInjector;
    }

    /**
     * Gets the {@link OfferServiceConnection} for this {@code FireTvAIVApplicationBase}, creating it on first use.
     * @return the offer service connection
     * @see OfferServiceConnection
     */
    public final OfferServiceConnection getOfferService() {
        // The connection is created on the first call, and later calls return that same instance.
        if (mServiceConnection == null) {
            mServiceConnection = new OfferServiceConnection(this);
        }

        return mServiceConnection;
    }

    /**
     * Whether the device is running in nonmember-mode. NOTE: this call blocks until the current nonmember-mode
     * task has finished.
     *
     * @return whether the device is running in nonmember-mode
     */
    public final boolean isNonMemberMode() {
        try {
            // This waits on whichever task was started last, including one started by an account
            // change. The task only exists after preSetupProcesses has run.
            return mNonMemberModeUpdateTask.get();
        } catch (InterruptedException | ExecutionException ie) {
            throw new RuntimeException("Error while trying to get non member mode with Exception:" + ie);
        }
    }

    /**
     * The static instance of this app.
     */
    private static FireTvAIVApplicationBase sApplication = null;

    /**
     * Connection to the offer service.
     */
    private OfferServiceConnection mServiceConnection;

    /*
     * Fetches the user location from MAP and caches the latest value. */
    private final UserLocationRetrievalTask mUserLocationRetrievalTask = new UserLocationRetrievalTask();

    /***
     * @see #isNonMemberMode()
     */
    private NonMemberMode mNonMemberMode;
    private Executor mExecutor;

    /**
     * Called at the end of {@code onCreate()} to set up session ids, the user location, nonmember-mode and the
     * account change receiver.
     */
    protected void preSetupProcesses() {
        SessionIdManager.initialize(getApplicationContext());

        // Initializing Core Lib Dependencies.
        final UserLocationManagerHelper helper = new UserLocationManagerHelper();
        UserLocationManager.init(helper, getApplicationContext());

        final UserLocationManager locationManager = UserLocationManager.getInstance();
        // Unregister runs before register so fetches tied to the previous callback are flagged
        // before the field is replaced. On the first call mCurrentCallback is null and nothing is
        // touched.
        mUserLocationRetrievalTask.unregister(locationManager);
        mUserLocationRetrievalTask.register(locationManager);
        Log.i(TAG, "UserLocation fetched due to: " + "AIVProxy process startup");

        // mNonMemberMode and mExecutor must be set before the first task runs and before the
        // receiver is registered, because both paths read them.
        mNonMemberMode = new NonMemberMode(getApplicationContext());
        mExecutor = AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED);
        mNonMemberModeUpdateTask = new NonMemberModeAsyncTask();
        mNonMemberModeUpdateTask.executeOnExecutor(mExecutor);

        IntentFilter filter = new IntentFilter("com.amazon.dcp.sso.action.account.added");
        filter.addAction("com.amazon.dcp.sso.action.account.removed");

        // Only senders holding this permission can deliver the account added or removed
        // broadcasts.
        registerReceiver(mAccountChangedReceiver, filter, "com.amazon.dcp.sso.permission.account.changed", null);
    }

    /**
     * {@link AsyncTask} used to determine nonmember-mode state.  We detect nonmember-mode by checking for the TV
     * screen hardware feature and whether nonmember-mode is enabled for the current account.
     */
    private final class NonMemberModeAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            final NonMemberMode mode = mNonMemberMode;
            NonMemberMode.errorIfMainThread("Cannot query for non-member on UI thread");
            final String account = mode.mMapAccountManager.getAccount();
            NonMemberMode.errorIfMainThread("Cannot query for non-member on UI thread");
            // The hardware-feature lookup is cached on the mode object, so only the first task
            // queries the PackageManager.
            if (mode.mIsNonMemberModeAvailable == null) {
                mode.mIsNonMemberModeAvailable = mode.mContext.getPackageManager()
                        .hasSystemFeature("com.amazon.hardware.tv_screen");
            }
            // If the feature is absent, isEnabled is never called for the account.
            final boolean enabled = mode.mIsNonMemberModeAvailable && mode.isEnabled(account);
            Log.i(NonMemberMode.TAG, "Non-member mode enabled:" + enabled);
            return enabled;
        }
    }

    /**
     * The {@link AsyncTask} used to calculate the new value for nonmember-mode whenever account state changes.
     */
    private NonMemberModeAsyncTask mNonMemberModeUpdateTask;

    private final BroadcastReceiver mAccountChangedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Log.i(TAG, "Account updated");
            // Each account change replaces the task, so isNonMemberMode waits on the newest
            // result. An older task may still be running.
            mNonMemberModeUpdateTask = new NonMemberModeAsyncTask();
            mNonMemberModeUpdateTask.executeOnExecutor(mExecutor);
        }
    };

}
