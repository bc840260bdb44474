package com.amazon.tv.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * The UserLocationManager is responsible for managing the client side global state of the app with
 * respect to the user's location.
 *
 * Currently we only deal with two values, one being PFM (preferred marketplace), and another being
 * COR (country of residence).
 *
 * Apps using the library should provide a receiver for the USER_LOCATION_CHANGED broadcast and pass
 * the broadcast down to {@link #handleUserLocationChangedBroadcast(Intent)}.
 */
public class UserLocationManager {
    private static final String TAG = "UserLocationManager";

    // Local copy of interface to talk to outside world.
    private final Helper mHelper;

    // Application context.
    private final Context mContext;

    // The executor on which we fetch values from MAP.
    private final ExecutorService mExecutorService;

    // Keeps track of fetch from map tasks that are in progress.
    private final ArrayList<FetchUserLocationFromMAPTask> mInProgressFetchFromMAPTasks =
            new ArrayList<>();

    /**
     * The current user location that is used by the UserLocationManager.
     */
    private UserLocation mUserLocation = new UserLocation(null, null);

    /**
     * The current user location with missing values replaced by the US marketplace and US country
     * of residence.
     */
    private UserLocation mUserLocationWithDefaults = new UserLocation(
            DEFAULT_COUNTRY_OF_RESIDENCE,
            DEFAULT_PREFERRED_MARKETPLACE);

    /**
     * Fills the PFM of mUserLocationWithDefaults only in the initial state, because
     * updateUserLocation never accepts a location without a PFM.
     */
    private static final String DEFAULT_PREFERRED_MARKETPLACE = "ATVPDKIKX0DER";

    private static final String DEFAULT_COUNTRY_OF_RESIDENCE = Locale.US.getCountry();

    /**
     * The static getters dereference this without a check, so init must run before any of them.
     */
    private static UserLocationManager sInstance;

    /**
     * Initialize the user location manager. All apps using the lib are required to do this once so
     * that the lib has access to the user location manager singleton.
     */
    public static void init(Helper helper, Context context) {
        // Calling init again replaces the singleton. Tasks started on the previous instance keep
        // updating only that instance.
        sInstance = new UserLocationManager(helper, context);
    }

    /**
     * Fetch the instance of the user location manager.
     */
    public static UserLocationManager getInstance() {
        return sInstance;
    }

    /**
     * Return the country of residence associated with the current user location manager state.
     */
    public static String getCountryOfResidence() {
        // Null when no location with a PFM has been accepted yet, or when the accepted one has no
        // COR.
        return sInstance.getUserLocation().getCountryOfResidence();
    }

    /**
     * Return the country of residence associated with the current user location manager state, or if
     * none is found, return the default country of residence (US).
     *
     * Only use in places where failure to get the actual COR from the user location manager should
     * not be treated as an error to simplify the use of the manager. Do NOT use in places where it
     * is critical that we do not use the wrong COR and we need to know that a real COR as speced by
     * the user is missing.
     */
    public static String getCountryOfResidenceOrDefault() {
        return sInstance.getUserLocationOrDefaults().getCountryOfResidence();
    }

    /**
     * Return the preferred marketplace associated with the current user location manager state.
     */
    public static String getPreferredMarketplace() {
        return sInstance.getUserLocation().getPreferredMarketplace();
    }

    /**
     * Return the preferred marketplace associated with the current user location manager state, or
     * if none is found, return the default preferred marketplace (US).
     *
     * Only use in places where failure to get the actual PFM from the user location manager should
     * not be treated as an error to simplify the use of the manager. Do NOT use in places where it
     * is critical that we do not use the wrong PFM and we need to know that a real PFM as speced by
     * the user is not set.
     */
    public static String getPreferredMarketplaceOrDefault() {
        return sInstance.getUserLocationOrDefaults().getPreferredMarketplace();
    }

    /**
     * Return the result of a latest fetch from MAP.
     */
    public static class FetchFromMAPResult {
        /**
         * Never null once fetchFromMAP returns. A null errorDescription means success.
         */
        public UserLocation userLocation;
        public String errorDescription;

        public boolean isRetryableError;
        public boolean isNetworkError;

        private FetchFromMAPResult() {
            // Initialize the boolean members.
            isRetryableError = false;
            isNetworkError = false;
        }
    }

    /**
     * Pass in an object that will be called on the {@link this#fetchFromMAP} request finishing.
     */
    public interface FetchFromMAPFinishedCallback {
        /**
         * Called when a {@link this#fetchFromMAP} request finishes.
         */
        void onFetchFromMAPFinished(UserLocation userLocation,
                String error,
                boolean isNetworkError);
    }

    /**
     * Task to fetch the user location from MAP.
     *
     * May be cancelled any time up till its execution completes.
     */
    public class FetchUserLocationFromMAPTask extends AsyncTask<Void, Void, FetchFromMAPResult> {
        /**
         * The number of retries to do on failed fetches from MAP. 3 tries total against MAP if
         * fetches fail and result in an retryable error.
         */
        private static final int NUM_RETRIES = 2;
        /**
         * May be null. It is also the key by which cancelFetchFromMAP finds this task.
         */
        private final FetchFromMAPFinishedCallback mFetchFromMAPFinishedCallback;

        /**
         * Only this flag marks a task as cancelled. It is not AsyncTask.cancel(boolean), so
         * doInBackground still makes all its attempts and onPostExecute still runs; it merely
         * skips the update, the metric and the callback.
         */
        private boolean mCancelled;

        public FetchUserLocationFromMAPTask(FetchFromMAPFinishedCallback fetchFromMAPFinishedCallback) {
            mFetchFromMAPFinishedCallback = fetchFromMAPFinishedCallback;
        }

        /**
         * Fetch PFM and COR attributes from MAP.
         *
         * On failure the FetchFromMAPResult contains a populated error description, and flags
         * whether the error is retryable or network related.
         */
        private FetchFromMAPResult fetchFromMAP() {
            // Default return objects.
            FetchFromMAPResult result = new FetchFromMAPResult();
            String currentAccount = null;
            try {
                // A null account is not retryable, so doInBackground gives up after one attempt.
                currentAccount = mHelper.getCurrentAccount();
                if (currentAccount == null) {
                    result.errorDescription = "Missing account";
                } else {
                    // Grab an instance of the CustomerAttributeStore
                    CustomerAttributeStore attrStore = CustomerAttributeStore.getInstance(mContext);

                    // Each get() blocks until MAP answers, so this must run on the executor, never
                    // on the main thread. COR and PFM are two separate requests, and a failure of
                    // the first skips the second.
                    Bundle bundle = attrStore.getAttribute(
                            currentAccount,
                            "COR",
                            null /* callback */,
                            EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
                    String cor = CustomerAttributeStore.getValueOrAttributeDefault(bundle);


                    bundle = attrStore.getAttribute(
                            currentAccount,
                            "PFM",
                            null /* callback */,
                            EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();
                    String pfm = CustomerAttributeStore.getValueOrAttributeDefault(bundle);

                    result.userLocation = new UserLocation(cor, pfm);
                }
            } catch (MAPCallbackErrorException e) {
                // If the bundle lacks this key, Bundle.getInt yields 0. That maps to "Unknown
                // error" and is neither retryable nor a network error.
                int mapError = e.getErrorBundle().getInt("error_code_key");
                result.errorDescription = "MAPCallbackErrorException - " + getErrorDescriptionForMAPError(mapError);

                // 4: unable to get attribute, 1: generic internal error
                result.isNetworkError = (mapError == 4);
                // A network error is always retryable. No code other than 4 or 1 leads to another
                // attempt.
                result.isRetryableError = result.isNetworkError
                        || (mapError == 1);
            } catch (InterruptedException e) {
                // Interruption and execution failures are not marked retryable, so the loop stops
                // here.
                result.errorDescription = "InterruptedException";
            } catch (ExecutionException e) {
                result.errorDescription = "ExecutionException";
            }

            // Any failure before a location was built leaves userLocation null. An empty
            // UserLocation is put in its place so onPostExecute can dereference it, and its null
            // PFM makes updateUserLocation ignore it. A missing COR or PFM only sets the error
            // text: the fetched location is still returned and applied whenever its PFM is
            // non-null.
            if (result.userLocation == null) {
                result.userLocation = new UserLocation(null, null);
            } else if (result.userLocation.getCountryOfResidence() == null
                    || result.userLocation.getCountryOfResidence().isEmpty()) {
                result.errorDescription = "Missing country";
            } else if (result.userLocation.getPreferredMarketplace() == null
                    || result.userLocation.getPreferredMarketplace().isEmpty()) {
                result.errorDescription = "Missing marketplace";
            }
            return result;
        }

        // Maps MAP attribute store error codes to their names.
        private String getErrorDescriptionForMAPError(int errorCode) {
            // Only the error text depends on this mapping; the retry decision uses the raw codes.
            switch (errorCode) {
                case 3:
                    return "ERROR_CODE_ACCOUNT_NOT_REGISTERED";
                case 1:
                    return "ERROR_CODE_GENERIC_INTERNAL_ERROR";
                case 2:
                    return "ERROR_CODE_KEY_NOT_FOUND";
                case 4:
                     return "ERROR_CODE_UNABLE_TO_GET_ATTRIBUTE_ERROR";
                case 5:
                    return "ERROR_CODE_UNABLE_TO_SET_ATTRIBUTE_ERROR";
                default:
                    return "Unknown error";
            }
        }

        /**
         * Marks the task as cancelled, so that its result is not applied or reported.
         */
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public FetchFromMAPResult doInBackground(Void... nothing) {
            FetchFromMAPResult result = null;

            // NUM_RETRIES + 1 gives 3 attempts back to back, with no delay between them. The loop
            // stops on the first success or on a non-retryable error. After three retryable
            // failures the last failed result is returned.
            for (int i = 0; i < NUM_RETRIES + 1; i++) {
                result = fetchFromMAP();

                if (result.errorDescription == null) {
                    // Success
                    break;
                } else if (!result.isRetryableError) {
                    // Failed, retry not advisable
                    break;
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(FetchFromMAPResult result) {
            // Runs on the main thread. The cache is updated and persisted before the metric and
            // the callback, so both already see the new state through getUserLocation(). The
            // metric is reported for failures too, with their error text.
            if (!mCancelled) {
                // Handle fetch result.
                updateUserLocation(result.userLocation, true /* persist */);
                mHelper.reportUserLocationRetrievalMetric(result.userLocation, result.errorDescription);

                // Bubble up info that this is done.
                if (mFetchFromMAPFinishedCallback != null) {
                    mFetchFromMAPFinishedCallback.onFetchFromMAPFinished(result.userLocation,
                            result.errorDescription,
                            result.isNetworkError);
                }
            }

            // Done with our work, remove self.
            mInProgressFetchFromMAPTasks.remove(this);
        }

        public FetchFromMAPFinishedCallback getFinishedCallback() {
            return mFetchFromMAPFinishedCallback;
        }
    }

    /**
     * Public method to fetch data from MAP anonymously.
     *
     * Kicks off an async task to fetch PFM and CoR values from MAP.
     */
    public void fetchFromMAP() {
        fetchFromMAP(null);
    }

    /**
     * Takes in an optional callback that is notified when the fetch finishes.
     *
     * Public method to fetch data from MAP anonymously. Kicks off an async task to fetch PFM and
     * CoR values from MAP.
     */
    public void fetchFromMAP(FetchFromMAPFinishedCallback finishedCallback) {
        // Kick off an async task to go and fetch the values.
        FetchUserLocationFromMAPTask fetchUserLocationFromMAPTask =
                new FetchUserLocationFromMAPTask(finishedCallback);
        // The task is listed before it starts so cancelFetchFromMAP can reach it at once. The list
        // is an unsynchronized ArrayList that onPostExecute also changes on the main thread, so
        // this method and cancelFetchFromMAP are expected on that thread too.
        mInProgressFetchFromMAPTasks.add(fetchUserLocationFromMAPTask);
        fetchUserLocationFromMAPTask.executeOnExecutor(mExecutorService);
    }

    /**
     * Public method to cancel the fetch PFM / COR tasks handled by this manager that were started
     * with the given callback.
     */
    public void cancelFetchFromMAP(FetchFromMAPFinishedCallback callback) {
        // Callbacks are matched by identity. Passing null cancels every task started through
        // fetchFromMAP() without a callback. Cancelling does not remove a task from the list;
        // onPostExecute does that.
        for (int i = 0; i < mInProgressFetchFromMAPTasks.size(); i++) {
            FetchUserLocationFromMAPTask task = mInProgressFetchFromMAPTasks.get(i);
            if (task.getFinishedCallback() == callback) {
                task.cancel();
            }
        }
    }

    /**
     * Interface that UserLocationManager uses to talk to the outside world.
     */
    public interface Helper {
        /**
         * Retrieves the current account of the currently signed in user, or null if there is none.
         */
        String getCurrentAccount();

        /**
         * Retrieves the persisted user location object.
         */
        UserLocation getPersistedUserLocation();

        /**
         * Persists the new user location object.
         */
        void persistUserLocation(UserLocation newUserLocation);

        /**
         * Function that user location manager calls when the PFM and/or CoR associated with the
         * current user location has changed.
         * <p>
         * The library user is responsible for all actions that must take place next.
         */
        void onUserLocationChanged(UserLocation newUserLocation);

        /**
         * Function that user location manager calls when attempting to retrieve the user location
         * from MAP, and an error / metric is to be reported.
         */
        void reportUserLocationRetrievalMetric(UserLocation newUserLocation, String errorDescription);
    }


    /**
     * Construct UserLocationManager with a reference to a Helper.
     */
    public UserLocationManager(Helper helper, Context context) {
        this(helper, context, AsyncTaskManager.getExecutor(
                TaskType.LONG_LIVED));
    }

    public UserLocationManager(Helper helper, Context context,
            ExecutorService executorService) {

        mHelper = helper;

        // Keep the application context rather than the Context we were given.
        mContext = context.getApplicationContext();

        // Initialize our UserLocation object from the persisted one.
        updateUserLocation(helper.getPersistedUserLocation(), false /* persist */);

        // Keep a reference to the passed in executor service.
        mExecutorService = executorService;
    }

    /**
     * Method to replace the local cached user location. The update only happens if the given
     * user location has a non null PFM.
     *
     * If persist is true, then the newly received user location gets persisted and listeners are
     * notified of the change.
     */
    private void updateUserLocation(UserLocation userLocation, boolean persist) {
        // A null location or a null PFM leaves both cached values untouched, while a null COR is
        // accepted. For example, COR null with PFM "X" is cached as is, and the defaults copy
        // becomes (US country, "X").
        if (userLocation != null && userLocation.getPreferredMarketplace() != null) {
            Log.i(TAG, String.format("Setting user location with PFM value %s",
                    userLocation.getPreferredMarketplace()));
            mUserLocation = userLocation;
            String newCor = userLocation.getCountryOfResidence();
            String newPfm = userLocation.getPreferredMarketplace();
            // PFM is non-null here, so after any accepted update only the COR can take its
            // default.
            mUserLocationWithDefaults = new UserLocation(
                            newCor == null ? DEFAULT_COUNTRY_OF_RESIDENCE : newCor,
                            newPfm == null ? DEFAULT_PREFERRED_MARKETPLACE : newPfm);

            // There is no comparison with the previous value: every accepted update is persisted
            // and announced. Persisting comes first, so the listener finds storage already
            // current.
            if (persist) {
                mHelper.persistUserLocation(mUserLocation);
                mHelper.onUserLocationChanged(mUserLocation);
            }
        } else {
            Log.i(TAG, "User location is null, return");
        }
    }

    /**
     * Returns the current user location, without any defaults applied.
     *
     * @return The current user location.
     */
    public UserLocation getUserLocation() {
        return mUserLocation;
    }

    /**
     * Retrieve the user location with PFM and COR defaulting to US if they aren't present.
     */
    public UserLocation getUserLocationOrDefaults() {
        return mUserLocationWithDefaults;
    }

    /**
     * Handle a USER_LOCATION_CHANGED broadcast.
     *
     * Creates a new UserLocation from the incoming intent, and calls {@link this#updateUserLocation}
     *
     * @return Whether the UserLocation from the intent has a preferred marketplace.
     */
    public boolean handleUserLocationChangedBroadcast(Intent intent) {
        UserLocation userLocation = UserLocation.createFromUserLocationChangedIntent(intent);

        updateUserLocation(userLocation, true /* persist */);

        // The result is dereferenced without a null check, so createFromUserLocationChangedIntent
        // must return an object. The return value is true exactly when updateUserLocation accepted
        // the location.
        return userLocation.getPreferredMarketplace() != null;
    }
}
